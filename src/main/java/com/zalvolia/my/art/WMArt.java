package com.zalvolia.my.art;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.ImagesLoader;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The program's pictures, loaded from the classpath folder com/zalvolia/my/art/ and cached by
 * name. The dynamic lookups fall back to a generic picture when no file exists for the key, so
 * they never return null.
 */
public final class WMArt {
    private static final boolean MAC = System.getProperty("os.name", "").startsWith("Mac");
    /**
     * Key glyphs for menu labels: "⇧⌘U" on the Mac, "Shift+Ctrl+U" elsewhere.
     */
    public static final String HOTKEY_SHIFT_PIC = MAC ? "⇧" : "Shift+";
    public static final String HOTKEY_COMMAND_PIC = MAC ? "⌘" : "Ctrl+";

    private static final Map<String, ImageIcon> cache = new ConcurrentHashMap<String, ImageIcon>();

    private WMArt() {
    }

    /**
     * Null when the program has no picture of that name.
     */
    public static ImageIcon getIcon(String name) {
        ImageIcon icon = cache.get(name);
        if (icon == null) {
            URL url = WMArt.class.getResource(name);
            if (url == null)
                return null;
            try {
                icon = new ImageIcon(ImageIO.read(url));
            } catch (IOException e) {
                throw new IllegalStateException("Bad picture " + name, e);
            }
            cache.put(name, icon);
        }
        return icon;
    }

    /**
     * Reads a picture file, such as a cached avatar; not cached here.
     */
    public static ImageIcon getIcon(File f) throws FileNotFoundException {
        if (!f.isFile())
            throw new FileNotFoundException(f.getPath());
        try {
            BufferedImage image = ImageIO.read(f);
            return image == null ? null : new ImageIcon(image);
        } catch (IOException e) {
            throw new FileNotFoundException(f.getPath() + ": " + e.getMessage());
        }
    }

    public static BufferedImage getIconAsImage(String name) {
        return getIconAsImage(getIcon(name));
    }

    /**
     * The icon's picture as a BufferedImage; other images (scaled ones) are painted into a new ARGB
     * image.
     */
    public static BufferedImage getIconAsImage(ImageIcon icon) {
        if (icon.getImage() instanceof BufferedImage)
            return (BufferedImage) icon.getImage();
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, icon.getImageObserver());
        g.dispose();
        return image;
    }

    /**
     * By the currency letter, e.g. currency_z.png for Z, z, WMZ and wmz.
     */
    public static ImageIcon getCurrencyIcon(WMCurrency c) {
        return lookup("currency_" + (c == null ? 'x' : c.toChar()) + ".png", "currency_x.png");
    }

    public static ImageIcon getAtmCardLogo(int typeId) {
        return lookup("atm_" + typeId + ".png", "atm_card.png");
    }

    public static ImageIcon getPassportIcon(int passportType) {
        return lookup("passport_" + passportType + ".png", "passport.png");
    }

    public static ImageIcon getTelepayCategoryIcon(WMTelepayCategory c) {
        return c == null ? getIcon("tp_all.png") : lookup("tp_cat_" + c.getId() + ".png", "tp_all.png");
    }

    public static ImageIcon getFeaturedGroupIcon(WMDigisellerFeaturedGroup g) {
        return g == null ? getIcon("digi_group.png") : lookup("digi_group_" + g.getGroupId() + ".png", "digi_group.png");
    }

    /**
     * The contact's cached avatar, otherwise the default avatar.
     */
    public static ImageIcon getContactAvatarImageIcon(WMContact c) {
        ImagesLoader loader = MyWMDesktopApp.getAvatarsLoader();
        if (c != null && c.getWmId() != null && loader.hasCachedImage(c.getWmId())) {
            ImageIcon avatar = loader.getCachedImage(c.getWmId());
            if (avatar != null)
                return avatar;
        }
        return getIcon("avatar.png");
    }

    private static ImageIcon lookup(String name, String fallback) {
        ImageIcon icon = getIcon(name);
        return icon != null ? icon : getIcon(fallback);
    }
}
