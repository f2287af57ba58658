package org.ralvelin.mapminecraft.client.gui;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;
import org.ralvelin.mapminecraft.client.data.Storage;

/**
 * Native OS file dialogs via SDL (async, non-blocking). The chosen paths are
 * handed to the game thread.
 */
public final class FileDialogs {

    private static volatile boolean open;

    private FileDialogs() {}

    /**
     * Native "open file" dialog for images, starting in {@code startDir}. Calls
     * {@code onChosen} on the game thread with the selected paths (never empty).
     * Does nothing if a dialog is already open or the user cancels.
     */
    public static void openImages(String title, Path startDir, Consumer<List<Path>> onChosen) {
        if (open) return;
        open = true;

        ByteBuffer nameBuf = MemoryUtil.memUTF8("Images");
        ByteBuffer patternBuf = MemoryUtil.memUTF8("png;jpg;jpeg");
        SDL_DialogFileFilter.Buffer filters = SDL_DialogFileFilter.calloc(1);
        filters.get(0).name(nameBuf).pattern(patternBuf);

        // One-shot callback; it frees itself on the game thread once it has run.
        final SDL_DialogFileCallback[] holder = new SDL_DialogFileCallback[1];
        holder[0] = SDL_DialogFileCallback.create((userdata, filelist, filter) -> {
            try {
                // The file list is null-terminated; a null list yields nothing.
                List<Path> chosen = new ArrayList<>();
                if (filelist != 0L) {
                    for (int i = 0; ; i++) {
                        long entry = MemoryUtil.memGetAddress(filelist + (long) i * PointerBuffer.POINTER_SIZE);
                        if (entry == 0L) break;
                        chosen.add(Path.of(MemoryUtil.memUTF8(entry)));
                    }
                }
                if (!chosen.isEmpty()) {
                    Minecraft.getInstance().execute(() -> onChosen.accept(chosen));
                }
            } catch (Throwable t) {
                Storage.LOG.warn("File dialog failed", t);
            } finally {
                // free the filter buffers here; the callback object itself is
                // freed on the game thread
                filters.free();
                MemoryUtil.memFree(nameBuf);
                MemoryUtil.memFree(patternBuf);
                Minecraft.getInstance().execute(holder[0]::free);
                open = false;
            }
        });

        try {
            Path dir = Files.isDirectory(startDir) ? startDir : startDir.getParent();
            String location = dir.toAbsolutePath() + File.separator;
            long window = Minecraft.getInstance().getWindow().handle();
            SDLDialog.SDL_ShowOpenFileDialog(holder[0], 0L, window, filters, location, true);
        } catch (Throwable t) {
            Storage.LOG.warn("File dialog failed", t);
            filters.free();
            MemoryUtil.memFree(nameBuf);
            MemoryUtil.memFree(patternBuf);
            holder[0].free();
            open = false;
        }
    }
}
