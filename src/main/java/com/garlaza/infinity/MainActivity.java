/*
 * Hosts the game view and manages a membership flag kept in SaveManager. It sets up in-app billing
 * and opens the settings activities and help dialogs from the options menu. onCreate loads saved
 * preferences, works out whether the membership is active from the stored date, builds the billing
 * key and starts billing setup, then installs a GameView as the content. GameView reads the static
 * fields checkGlVersion and glView and calls showBuyPrompt when the renderer reaches a bonus.
 * MainPurchaseListener reports purchase results back through isAuthentic, showMessage and
 * setMemberState.
 */
package com.garlaza.infinity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.a.a;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends android.support.v7.a.q {
    com.garlaza.infinity.billing.BillingHelper billing;
    private com.google.android.gms.common.api.n apiClient;
    private boolean memberActive = false;
    /**
     * Static so that it outlives this instance and can be read without a reference to the
     * activity; it is set by refreshMemberState and setMemberState.
     */
    public static boolean isMember = false;
    private boolean memberPromptShown = false;
    /**
     * Starts true for the process. onCreate shows the GL version dialog only while it is set, and
     * GameView clears it on the first touch release.
     */
    public static boolean checkGlVersion = true;
    /**
     * Holds the view created in the latest onCreate.
     */
    public static GLSurfaceView glView;

    boolean noError = true;
    String errorMessage = "NO MESSAGE";
    private SaveManager prefs;

    /**
     * Uses the default key 0x11. Because XOR with the same key undoes itself, the same call both
     * encodes and decodes.
     */
    static String xorCipher(String plain){
        return xorCipher(plain, 0x11);
    }
    /**
     * XORs every char with key, so 'A' (0x41) with key 0x11 becomes 'P' (0x50). An empty string
     * returns empty.
     */
    static String xorCipher (String text, int key) {
        char[] chars = text.toCharArray();
        for(int i= 0; i < chars.length; i++)
        {
            chars[i]=(char)((int)chars[i]^key);
        }
        return String.valueOf(chars);
    }

    /**
     * Stores the new state in both flags and in prefs, then saves. memberPromptShown is reset so a
     * later bonus can prompt again.
     */
    void setMemberState(Boolean state){
        isMember = state;
        memberActive = state;
        memberPromptShown = false;
        int today;

        if (state) {
            // Builds today as a YYYYMMDD integer: year·10000 + month·100 + day. One is added
            // because Calendar.MONTH counts from 0.
            today = Calendar.getInstance().get(Calendar.YEAR) * 10000 + (Calendar.getInstance().get(Calendar.MONTH) + 1) * 100 + Calendar.getInstance().get(Calendar.DATE);
            prefs.flags = 1;
            prefs.savedDate = today;
            prefs.unlocked = 0;
        }else{
            prefs.flags = 0;
            // A fixed early date is stored with flags 0, so refreshMemberState never treats a
            // non-member as active.
            prefs.savedDate = 19010101;
            prefs.unlocked = 0;
        }
        prefs.saveSettings();
    }

    /**
     * Replaces ##DICE in the dialog text with bonus. A non-member is offered a purchase; a member
     * whose membership is not active gets the member prompt; an active member gets no dialog.
     */
    void showBuyPrompt(Integer bonus)
    {
        if (!isMember) {
            // Show Buy prompt
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.buy_title));
            String message = getResources().getString(R.string.buy_text).replace("##DICE",bonus.toString());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.buy), new MainResetListener(this))
                    .setNegativeButton(getResources().getString(R.string.cancel), new MainDismissListener(this));
            AlertDialog dlg = builder.create();
            dlg.show();
        }else{
            if (!memberActive) {
                // Show member prompt
                memberPromptShown = true;
                // unlocked is saved as 1 before the prompt is shown, so it is stored even if the
                // dialog is then cancelled.
                prefs.unlocked = 1;
                prefs.saveSettings();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getResources().getString(R.string.member_title));
                String message = getResources().getString(R.string.member_text).replace("##DICE", bonus.toString());
                // The ##ERROR placeholder takes errorMessage only after an error has been
                // recorded; otherwise it is removed.
                if (!noError) {
                    message = message.replace("##ERROR", "Error: \n" + errorMessage +"\n\n");
                }else{
                    message = message.replace("##ERROR", "");
                }
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.buy), new MainClearListener(this))
                        .setNegativeButton(getResources().getString(R.string.cancel), new MainCancelListener(this));
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        }
    }

    /**
     * Splits two YYYYMMDD integers into year, month and day. Returns true when both fall in the
     * same month with d1's day ≤ d2's day, or when d1 is in the previous month on a later
     * day-of-month, including December to January across a year. So saved month 4 day 20 against
     * today month 5 day 10 gives true, but against month 5 day 25 gives false.
     */
    private boolean isDateOnOrBefore(int d1, int d2) {
        int Y1, M1, D1, Y2, M2, D2;
        D1 = d1 % 100;
        d1 = (d1 - D1) / 100;
        M1 = d1 % 100;
        d1 = (d1 - M1) / 100;
        Y1 = d1;

        D2 = d2 % 100;
        d2 = (d2 - D2) / 100;
        M2 = d2 % 100;
        d2 = (d2 - M2) / 100;
        Y2 = d2;

        if (Y1 == Y2){
            if (M1 == M2){
                return (D1 <= D2);
            }else{
                // Any gap of more than one month, or d1 after d2, gives false.
                return ((M1 == M2 - 1) && (D1 > D2));
            }
        } else {
            return ((Y1 == Y2 - 1) && (M1 == 12) && (M2 == 1) && (D1 > D2));
        }
    }

    private void showVersionDialog(String ver){
        Dialogs.show(this
                ,getResources().getString(R.string.version_title)
                ,getResources().getString(R.string.version_text).replace("##0", ver));
    }

    private void showManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_manual)
                ,getResources().getString(R.string.infinity_manual));
    }

    private void openSounds(){
        Intent intent = new Intent(this, SoundsActivity.class);
        startActivity(intent);
    }

    private void openSensitivity(){
        Intent intent = new Intent(this, SensitivityActivity.class);
        startActivity(intent);
    }

    private void openGamePool(){
        Intent intent = new Intent(this, GamesActivity.class);
        startActivity(intent);
    }

    private void openCongestion(){
        Intent intent = new Intent(this, CongestionActivity.class);
        startActivity(intent);
    }

    private void showWarning(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_warning)
                ,getResources().getString(R.string.warning_text));
    }

    private void showAbout(){
        String message = getResources().getString(R.string.about_text);
        message = message.replace("##MYNAME",getResources().getString(R.string.app_name));
        message = message.replace("##MYDATE",getResources().getString(R.string.release_date));

        // If the package lookup fails, ##MYVERSION stays in the message text.
        try {
            message = message.replace("##MYVERSION",getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Dialogs.show(this
                ,getResources().getString(R.string.about_title)
                ,message);
    }

    /**
     * Scans every installed application for this app's package name and returns its uid as a
     * decimal string, or "0" if none matches. The same string is used as the purchase payload and
     * compared in isAuthentic.
     */
    private String getAppUid(){
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        int uid = 0;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.garlaza.infinity")) {
                uid = packageInfo.uid;
            }
        }
        return Integer.toString(uid);
    }

    /**
     * Both flags are cleared first, so any prefs state other than flags == 1 leaves the user a
     * non-member.
     */
    private void refreshMemberState(){
        memberActive = false;
        isMember = false;
        if (prefs.flags == 1){
            isMember = true;

            int today = Calendar.getInstance().get(Calendar.YEAR)*10000 + (Calendar.getInstance().get(Calendar.MONTH)+1)*100 + Calendar.getInstance().get(Calendar.DATE);
            // Only isMember is kept when the saved date falls outside the window that
            // isDateOnOrBefore accepts. showBuyPrompt then shows the member prompt instead of the
            // buy prompt.
            if (isDateOnOrBefore(prefs.savedDate, today)){
                memberActive = true;
            }
        }
    }

    /**
     * Joins the five encoded pieces in a fixed order; onCreate passes the result through xorCipher
     * before handing it to BillingHelper.
     */
    private String buildKeyString(){
        SaveCodec codec = new SaveCodec();
        return codec.encodedTextA() + codec.encodedTextB() + codec.encodedTextC() + codec.encodedTextD() + codec.encodedTextE();
    }

    com.garlaza.infinity.billing.BillingListener billingListener = new MainInventoryListener(this);
    com.garlaza.infinity.billing.PurchaseListener purchaseListener = new MainPurchaseListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must exist before refreshMemberState, which reads its flags and date.
        prefs = new SaveManager(this);

        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        // The dialog only informs: the GameView is still created afterwards.
        boolean supports_es2 = (info.reqGlEsVersion >= 0x20000);

        if (!supports_es2){
            if (checkGlVersion) {
                showVersionDialog(info.getGlEsVersion());
            }
        }

        refreshMemberState();

        // The billing key is built and decoded before BillingHelper is created; setup completion
        // is reported to MainBillingSetupListener.
        String fullId = xorCipher(buildKeyString());
        billing = new com.garlaza.infinity.billing.BillingHelper(this, fullId);

        billing.startSetup(new MainBillingSetupListener(this));

        // Assigning the static glView here makes the new view reachable from GameView and other
        // classes.
        glView = new GameView(this, this);

        setContentView(glView);

        apiClient = new com.google.android.gms.common.api.o(this).a(com.google.android.gms.a.d.a).b();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billing is set to null after dispose, and MainPurchaseListener returns early when it
        // finds it null.
        if (billing != null) { billing.dispose(); }
        billing = null;
    }

    /**
     * A purchase passes only if its developer payload equals the uid string that startPurchase
     * sent with the request.
     */
    boolean isAuthentic(com.garlaza.infinity.billing.Purchase p) {
        return (getAppUid().equals(p.getDeveloperPayload()));
    }

    void showError(String message) {
        showMessage("Error: " + message);
    }

    void setBusy(boolean busy) {

    }

    /**
     * Plain dialog with a single OK button; the null listener means the click just closes it.
     */
    void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Starts the flow for the "infinitymember" product with request code 10001. The results go to
     * purchaseListener, and the app uid is sent as the developer payload for isAuthentic to check
     * later.
     */
    public void startPurchase(){
        setBusy(true);
        String uid = getAppUid();
        billing.launchPurchaseFlow(this, "infinitymember",
                10001, purchaseListener, uid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result =  true;
        int id = item.getItemId();

        switch (id){
            case R.id.action_manual : showManual(); break;
            case R.id.action_sounds : openSounds(); break;
            case R.id.action_sensitivity : openSensitivity(); break;
            case R.id.action_gamepool : openGamePool(); break;
            case R.id.action_salvation : openCongestion(); break;
            case R.id.action_warning : showWarning(); break;
            case R.id.action_about : showAbout(); break;
            // Items not listed here, such as toolbar navigation, are passed to the superclass,
            // whose answer is returned.
            default : result = super.onOptionsItemSelected(item); break;
        }

        return result;
    }
    @Override
    public void onStart() {
        super.onStart();

        apiClient.c();
        a viewAction = a.a("http://schema.org/ViewAction",
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garlaza.infinity/http/host/path"));
        com.google.android.gms.a.d.c.a(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The action is rebuilt from the same arguments as in onStart before being passed to the
        // client.
        a viewAction = a.a("http://schema.org/ViewAction","Main Page",Uri.parse("http://host/path"),Uri.parse("android-app://com.garlaza.infinity/http/host/path"));
        com.google.android.gms.a.d.c.b(apiClient, viewAction);
        apiClient.d();
    }

}
