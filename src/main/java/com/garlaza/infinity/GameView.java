/*
 * Shows the game's OpenGL ES 2.0 surface and turns raw touch events into AnimState actions for the
 * renderer. onTouchEvent records where a touch starts and follows each ACTION_MOVE through a small
 * state machine in gesturePhase, which counts back-and-forth strokes. On ACTION_UP,
 * classifyGesture maps the start point, end point and phase to one AnimState, which is added to
 * the renderer's actionQueue. Distances are measured in thousandths of an inch from the display
 * metrics, so thresholds read from renderer.settings mean the same on any screen density.
 */
package com.garlaza.infinity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

class GameView extends GLSurfaceView {
    private final GameRenderer renderer;
    final MainActivity activity;
    boolean swipeEnabled;
    /**
     * Filled in the constructor before any touch arrives; its xdpi and ydpi scale every distance
     * used in this class.
     */
    DisplayMetrics metrics = new DisplayMetrics();

    private float downX;
    private float upX;
    private float downY;
    private float upY;

    private float lastX;
    private float lastY;
    private double moveDist;
    private double firstPeak;
    private double secondPeak;
    /**
     * 0, 1 or 2 counts completed out-and-back strokes since ACTION_DOWN; -1 means the movement
     * broke the pattern, and because no case handles -1 it stays there until the next ACTION_DOWN.
     */
    private int gesturePhase;
    private double thirdPeak;

    /**
     * Returns the straight-line distance in thousandths of an inch: each pixel difference is
     * scaled by 1000/dpi, so 80 px at 160 dpi gives 500. The x2 and y2 parameters are reused as
     * scratch for the scaled differences.
     */
    private double distance(float x1, float y1, float x2, float y2){
        x2 = (x1 - x2)*1000f/metrics.xdpi;
        y2 = (y1 - y2)*1000f/metrics.ydpi;
        return Math.sqrt(x2*x2 + y2*y2);
    }

    /**
     * Returns IDLE when the movement is longer than tapLength but not longer than swipeLength, or
     * when swipes are disabled and the movement is not a tap. The non-short-circuit & only
     * combines booleans here, so it gives the same result as &&.
     */
    private AnimState classifyGesture(float x1, float y1, float x2, float y2, int gesturePhase, boolean gestureEnabled){
        double vectX;
        double vectY;

        AnimState result = AnimState.IDLE;
        float dx = (x2 - x1)*1000f/metrics.xdpi;
        float dy = (y2 - y1)*1000f/metrics.ydpi;
        double length = Math.sqrt(dx*dx + dy*dy);
        // Normalising dx and dy to a unit vector lets each direction test compare plain sines and
        // cosines of sector edges.
        if (length > (renderer.settings.swipeLength) & swipeEnabled) {
            length = Math.sqrt(dx * dx + dy * dy);
            vectX = dx / length;
            vectY = dy / length;

            // Half of swipeGap is cut from both edges of each 60-degree sector, leaving dead zones
            // between directions. With swipeGap 2, corr is 1: angR ≈ 0.017, angL ≈ 0.857, angX ≈
            // 0.9998, angY ≈ 0.515 and angI ≈ 0.875.
            double corr = renderer.settings.swipeGap / 2.0;
            double angR = Math.sin(Math.toRadians(0.0 + corr));
            double angX = Math.cos(Math.toRadians(0.0 + corr));
            double angL = Math.sin(Math.toRadians(60.0 - corr));
            double angY = Math.cos(Math.toRadians(60.0 - corr));
            double angI = Math.sin(Math.toRadians(60.0 + corr));

            // Screen y grows downward. This branch takes vectors that point down by between corr
            // and 60−corr degrees, and the sign of vectX then picks between the two side results.
            if ((vectY < angL) & (angR < vectY)){
                if ((vectX < angX) & (angY < vectX)) {
                    result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_RIGHT:AnimState.MOVE_RIGHT;
                } else if ((-vectX < angX) & (angY < -vectX)) {
                    result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_OUT:AnimState.MOVE_OUT;
                }
            }else if ((-vectY < angL) & (0 < -vectY)){
                // The lower bound here is 0 rather than angR, so nearly horizontal leftward or
                // rightward swipes that point slightly up land in this branch.
                if ((vectX < angX) & (angY < vectX)) {
                    result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_IN:AnimState.MOVE_IN;
                } else if ((-vectX < angX) & (angY < -vectX)) {
                    result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_LEFT:AnimState.MOVE_LEFT;
                }
            }else if (vectY > angI){
                // Steeper than 60+corr degrees toward the bottom of the screen; the next test
                // covers the same angle toward the top. Anything left over stays IDLE.
                result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_UP:AnimState.MOVE_UP;
            }else if (-vectY > angI){
                result = (gesturePhase == 2) & gestureEnabled?AnimState.WIEBER_START_DOWN:AnimState.MOVE_DOWN;
            }

        }else if (length < (renderer.settings.tapLength)) {
            // a tap rotates, depending on where it lands relative to the view's centre
            x2 = 1000f*(x2 - getWidth()/2)/metrics.xdpi;
            // For a tap, the end point is measured from the view's centre. A tap exactly on the
            // centre gives length 0 and a NaN vector, which fails every comparison below and
            // yields ROTATE_LEFT.
            y2 = 1000f*(y2 - getHeight()/2)/metrics.ydpi;
            length = Math.sqrt(x2*x2 + y2*y2);
            vectX = x2/length;
            vectY = y2/length;
            // The 30-degree bounds split each half of the view into three 60-degree sectors. The
            // right half gives IN, UP or RIGHT; the left half gives DOWN, OUT or LEFT.
            if (x2 > 0) {
                if (vectY > Math.sin(Math.toRadians(30))){
                    result = AnimState.ROTATE_IN;
                }else if (vectY < -Math.sin(Math.toRadians(30))){
                    result = AnimState.ROTATE_UP;
                }else{
                    result = AnimState.ROTATE_RIGHT;
                }

            } else {
                if (vectY > Math.sin(Math.toRadians(30))){
                    result = AnimState.ROTATE_DOWN;
                }else if (vectY < -Math.sin(Math.toRadians(30))){
                    result = AnimState.ROTATE_OUT;
                }else{
                    result = AnimState.ROTATE_LEFT;
                }
            }

        }

        return result;
    }

    public GameView(MainActivity parent, Context context) {
        super(context);
        this.activity = parent;
        // The metrics must be read before the first touch, because distance and classifyGesture
        // divide by their dpi values.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        swipeEnabled = true;

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        renderer = new GameRenderer(context);
        setRenderer(renderer);
        // Continuous rendering redraws every frame, so queued actions are picked up without an
        // explicit render request.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.glView.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.glView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // soundPool may not have been created, so it is released only when present.
        if (renderer.soundPool != null) renderer.soundPool.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                // Each new touch clears the stroke counter and makes the touch-down point the
                // anchor for measuring strokes.
                gesturePhase = 0;
                firstPeak = 0;
                lastX = eventX;
                lastY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each phase tracks the peak distance from the anchor. While the distance grows,
                // the peak rises. When it first shrinks after the peak has passed swipeLength, the
                // current point becomes the new anchor and the phase advances; a shrink before
                // that sets -1.
                switch (gesturePhase){
                    case 0 :
                        moveDist = distance(lastX, lastY, eventX, eventY);
                        if (moveDist >= firstPeak){
                            firstPeak = moveDist;
                        }else if (firstPeak > (renderer.settings.swipeLength)){
                            lastX = eventX; lastY = eventY; gesturePhase = 1;
                            secondPeak = 0;
                        }else{
                            gesturePhase = -1;
                        }
                        break;
                    case 1 :
                        moveDist = distance(lastX, lastY, eventX, eventY);
                        if (moveDist >= secondPeak){
                            secondPeak = moveDist;
                        }else if (secondPeak > (renderer.settings.swipeLength)){
                            lastX = eventX; lastY = eventY; gesturePhase = 2;
                            thirdPeak = 0;
                        }else{
                            gesturePhase = -1;
                        }
                        break;
                    case 2 :
                        moveDist = distance(lastX, lastY, eventX, eventY);
                        // In phase 2, any shrink in distance cancels the pattern. The third stroke
                        // must therefore still be moving outward when the finger lifts.
                        if (moveDist >= thirdPeak){
                            thirdPeak = moveDist;
                        }else{
                            gesturePhase = -1;
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = eventX;
                upY = eventY;
                // checkGlVersion is static and shared with MainActivity. The first release after
                // start queues ANIMATION then INIT_GAME instead of reading a gesture, and clears
                // the flag so this happens only once.
                if (MainActivity.checkGlVersion) {
                    MainActivity.checkGlVersion = false ;
                    renderer.actionQueue.add(AnimState.ANIMATION);
                    renderer.actionQueue.add(AnimState.INIT_GAME);

                }else {
                    // Wiggle results are only possible when the wiggle setting is 1 and the touch
                    // ended in phase 2, meaning two strokes turned back followed by a third.
                    AnimState result = classifyGesture(downX, downY, upX, upY, gesturePhase, renderer.settings.wiggle == 1);

                    renderer.actionQueue.add(result);
                    // The buy prompt is checked after every classified release, so it appears as
                    // soon as the renderer reports bonusReached.
                    if (renderer.bonusReached){ activity.showBuyPrompt(renderer.bonusLevel); }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        // Returning true for every action, including ACTION_DOWN, keeps this view receiving the
        // MOVE and UP events of the same touch.
        return true;
    }

}
