/*
 * Loads avatar images on a background thread and keeps a disk cache of them under MD5-derived file
 * names. loadImage, on the caller's thread, returns a cached file at once; otherwise it shows the
 * default icon and queues a request. The worker thread started by the constructor drains that
 * queue: it downloads from the key itself or from a picture URL looked up through the client,
 * scales the image, writes it as PNG, and then sets the icons and publishes AvatarLoadedEvent on
 * the Swing thread. Keys with no picture are remembered in emptyAvatars and are not queued again
 * until clearCaches runs. Both threads share the concurrent queue and map, and stop through the
 * volatile mustTerminate flag.
 */
package com.zalvolia.my.desktop.core;

import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.AvatarLoadedEvent;
import com.zalvolia.my.desktop.widgets.WMItem;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.bushe.swing.event.EventBus;

/**
 * Loads avatars in the background and manages their persistent cache.
 *
 */
public class ImagesLoader implements Runnable {

    /**
     * Created and started in the constructor. run polls every 500 ms instead of waiting on this
     * monitor, so a new request is picked up within about that time.
     */
    private Thread thread;
    /**
     * Used as a set of keys whose lookup returned no picture URL; each value is the key itself.
     */
    private Map<String, String> emptyAvatars = new ConcurrentHashMap<String, String>();

    public void clearCaches() {
        emptyAvatars.clear();
    }

    /**
     * One queued request; any of the three views may be null, and a null view is skipped when
     * icons are set.
     */
    public class ImageLoadRequest {
        public String url;
        public WMItem itemView;
        public JLabel labelView;
        public JButton buttonView;
    }

    private Queue<ImageLoadRequest> loadQueue = new ConcurrentLinkedQueue<ImageLoadRequest>();
    /**
     * Volatile so that the worker thread sees a flag set from another thread.
     */
    private volatile boolean mustTerminate = false;
    /**
     * Width and height both 0 means images are kept at their downloaded size.
     */
    private int explicitWidth = 0;

    private int explicitHeight = 0;


    private File cacheDir = null;
    private HttpClient httpClient = null;

    public ImagesLoader() {
        // The default size is 72 by 72 pixels.
        this(72, 72);
    }

    public ImagesLoader(int explicitWidth, int explicitHeight) {
        super();
        this.explicitWidth = explicitWidth;
        this.explicitHeight = explicitHeight;
        cacheDir = MyWMDesktopApp.getAvatarsCacheFolder();
        // Each instance starts its own worker thread, which runs until terminateLoader or shutdown
        // sets the flag.
        thread = new Thread(this);
        thread.start();
    }

    public ImageIcon loadImage(String url, JLabel labelView, WMItem itemView, JButton buttonView, ImageIcon defaultIcon) {
        ImageLoadRequest req = new ImageLoadRequest();
        req.buttonView = buttonView;
        req.itemView = itemView;
        req.labelView = labelView;
        req.url = url;
        // On a cache hit the icon is set synchronously on the calling thread and nothing is
        // queued.
        if (hasCachedImage(url)) {
            ImageIcon ii = getCachedImage(url);
            setRequestIcon(req, ii);
            return ii;
        }
        // The default icon stays on the views while the download is pending.
        if (defaultIcon != null) {
            setRequestIcon(req, defaultIcon);
        }
        // A key already known to have no picture returns without queueing, so it is not looked up
        // again.
        if (emptyAvatars.containsKey(req.url))
            return defaultIcon;
        loadQueue.add(req);
        // Holding the monitor is required for notifyAll; without it the call would throw
        // IllegalMonitorStateException.
        synchronized (thread) {
            thread.notifyAll();
        }
        return defaultIcon;
    }

    private void setRequestIcon(ImageLoadRequest req, ImageIcon icon) {
        if (req.buttonView != null)
            req.buttonView.setIcon(icon);
        if (req.labelView != null)
            req.labelView.setIcon(icon);
        if (req.itemView != null)
            req.itemView.setIcon(icon);
    }

    /**
     * Called from the worker thread, it moves the Swing updates onto the event thread through
     * invokeLater. The event is published before the icons are set.
     */
    private void setRequestIconInUIThreadGuaranteed(ImageLoadRequest req, ImageIcon icon) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                EventBus.publish(new AvatarLoadedEvent(req.url));
                if (req.buttonView != null)
                    req.buttonView.setIcon(icon);
                if (req.labelView != null)
                    req.labelView.setIcon(icon);
                if (req.itemView != null)
                    req.itemView.setIcon(icon);
            }
        })
        ;
    }

    private boolean isEmpty(String text) {
        return (text == null) || (text.trim().isEmpty());
    }

    /**
     * The argument may be a contact id or a URL; the file name is derived from the exact string,
     * so the same key always maps to the same cache file.
     */
    public boolean hasCachedImage(String wmid) {
        return generateLocalCacheFileName(wmid).exists();
    }

    public static ImageIcon decodeFile(File file, int requiredSize) throws IllegalArgumentException, FileNotFoundException {
        return WMArt.getIcon(file);
    }

    public ImageIcon getCachedImage(String wmid) {
        try {
            // Only a FileNotFoundException turns into null; an IllegalArgumentException from
            // decodeFile reaches the caller.
            return decodeFile(generateLocalCacheFileName(wmid), 100);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Clearing the queue drops pending requests, and the inner loop in run stops at its next flag
     * check. A download already in progress still runs to its end.
     */
    public void terminateLoader() {
        mustTerminate = true;
        loadQueue.clear();
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Drains the queue, then sleeps 500 ms, so it exits within about that time plus the length of
     * any download in progress.
     */
    public void run() {
        while (!mustTerminate) {
            while (!mustTerminate && loadQueue.peek() != null) {
                ImageLoadRequest request = loadQueue.poll();
                // loadImage catches everything, so one failing request does not end the loop.
                loadImage(request);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void loadImage(ImageLoadRequest request) {
        try {
            ImageIcon image = null;
            // Blank keys leave image null, so the views are not updated. A key already on disk (a
            // second request queued before the first one's download ended) takes the cached file.
            if (request.url != null && !request.url.trim().isEmpty() && !hasCachedImage(request.url)) {
                if (!emptyAvatars.containsKey(request.url)) {
                    // A key starting with "http" is used directly as the image URL; any other key
                    // is passed to the client's getContactPicture to obtain one.
                    String imageUrl = (request.url.startsWith("http")) ? (request.url) : MyWMDesktopApp.getClient().getContactPicture(request.url);
                    if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                        image = scaleImage(new ImageIcon(ImageIO.read(new URL(imageUrl))));
                        // The PNG is saved under the name derived from the key, not from the
                        // resolved URL, so the next request with the same key is served from disk.
                        ImageIO.write(WMArt.getIconAsImage(image), "png", generateLocalCacheFileName(request.url));
                        emptyAvatars.remove(request.url);
                    }
                    else
                        emptyAvatars.put(request.url, request.url);

                }
            } else if (request.url != null && !request.url.trim().isEmpty()) {
                image = getCachedImage(request.url);
            }
            if (image != null) {
                setRequestIconInUIThreadGuaranteed(request, image);
            }
        } catch (Throwable err) {
            System.err.println("!!> " + request.url);
            err.printStackTrace();
        }
    }

    private HttpEntity executeHttpRequest(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        HttpResponse response = getHttpClient().execute(get);
        return response.getEntity();
    }

    private HttpClient getHttpClient() {
        // The client is created on first use and reused after that.
        return httpClient == null ? (httpClient = new DefaultHttpClient()) : httpClient;
    }

    /**
     * Stretches to exactly the configured width and height without keeping the aspect ratio; with
     * the defaults, a 100 by 50 image becomes 72 by 72.
     */
    private ImageIcon scaleImage(ImageIcon original) {
        if (explicitWidth == 0 && explicitHeight == 0)
            return original;

        Image image = original.getImage();
        Image newimg = image.getScaledInstance(explicitWidth, explicitHeight, java.awt.Image.SCALE_SMOOTH);
        return new ImageIcon(newimg);
    }

    /**
     * Stops the worker if the loader is garbage-collected while still running.
     */
    protected void finalize() throws Throwable {
        terminateLoader();
        super.finalize();
    }

    public File getCacheFolder() {
        return cacheDir;
    }

    /**
     * Hashes the key's bytes, in the platform default charset, with MD5 and writes the result as
     * hex. BigInteger drops leading zeros, so the text is padded back to 32 digits: a digest
     * starting with byte 0x0a yields 31 digits and gets one "0" prepended. The fallback name is
     * random and lies in the working directory, so that file is never found again on a later call.
     */
    public File generateLocalCacheFileName(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(url.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            while (md5.length() < 32)
                md5 = "0" + md5;
            return new File(cacheDir, "WMKMAVV-" + md5);
        } catch (NoSuchAlgorithmException e) {
            return new File("WMKMAVV-" + UUID.randomUUID().toString());
        }

    }

    /**
     * Deletes only regular files whose names contain the cache prefix. cacheDir must exist as a
     * directory, because otherwise listFiles yields null and the loop throws NullPointerException.
     */
    public void clearCache() {
        File tempFiles[] = cacheDir.listFiles();
        for (File file : tempFiles) {
            if (file.isFile() && file.getName().contains("WMKMAVV"))
                file.delete();
        }

    }

    /**
     * Unlike terminateLoader, this keeps queued requests, but the worker still stops at its next
     * flag check.
     */
    public void shutdown() {
        this.mustTerminate = true;
        synchronized (this) {
            notifyAll();
        }

    }
}
