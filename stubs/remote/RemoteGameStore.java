/*
 * Keeps one game as UTF-8 text in a local file, replaced on each upload.
 */
package remote;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote game store, which can't be had here. It keeps the one uploaded game on
 * this machine, in the app's files folder, and hands it back on download.
 */
public final class RemoteGameStore {
    private static final String FILE = "remote-game.jjj";

    private RemoteGameStore() {
    }

    /** Keeps the game, in the save format, in place of the one uploaded before. */
    public static void upload(Context context, String game) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE))) {
            out.write(game.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game uploaded last, or an empty text when none was. */
    public static String download(Context context) {
        try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), FILE))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
