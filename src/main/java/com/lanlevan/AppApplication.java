package com.lanlevan;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.free.download.mp3.music.player.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppApplication extends Application {
    public static AppApplication instance;

    /**
     * The one set of image options: the fallback cover while loading and on failure.
     */
    public static DisplayImageOptions displayOptions;

    /**
     * The genre whose tracks GenreFragment shows; empty while it shows the genre list.
     */
    public static String currentGenre = "";

    /**
     * Whether the settings dialog offers the lock-screen player switch; it does.
     */
    public static boolean showLockScreenOption = true;

    /**
     * A flow of 0 turns the player page's ad preparation off.
     */
    public static boolean isFlowEnabled(int flow) {
        return flow > 0;
    }

    /**
     * Search stays on: the home page's search box is never turned into a plain title.
     */
    public static boolean isSearchDisabled() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_fallback_cover)
                .showImageForEmptyUri(R.drawable.ic_fallback_cover)
                .showImageOnFail(R.drawable.ic_fallback_cover)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(new AudioCoverDownloader(this))
                .build());
    }

    /**
     * Also reads "audio://<file>" as the picture embedded in that audio file.
     */
    private static class AudioCoverDownloader extends BaseImageDownloader {
        AudioCoverDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            if (!imageUri.startsWith("audio://")) {
                return super.getStreamFromOtherSource(imageUri, extra);
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(imageUri.substring("audio://".length()));
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    throw new IOException("No picture in " + imageUri);
                }
                return new ByteArrayInputStream(picture);
            } catch (RuntimeException e) {
                throw new IOException(e);
            } finally {
                retriever.release();
            }
        }
    }
}
