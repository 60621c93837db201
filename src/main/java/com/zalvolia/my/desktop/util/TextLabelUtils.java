/*
 * Creates Swing labels in shared Verdana styles: bold 20 for section titles, plain 14 for field
 * titles, and italic 14 in grey for splash text.
 */
package com.zalvolia.my.desktop.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class TextLabelUtils {
    /**
     * These fonts are public and reassignable; reassigning one affects only labels created
     * afterwards, since each label keeps the Font it was given.
     */
    public static Font fontH1 = new Font("Verdana", Font.BOLD, 20);
    public static Font fontP = new Font("Verdana", Font.PLAIN, 14);
    public static Font fontSplash = new Font("Verdana", Font.ITALIC, 14);
    public static Font fontFooter = new Font("Verdana", Font.PLAIN, 10);

    public static JLabel createSectionTitle(String text) {
        JLabel label = new JLabel(text);
        label.setFont(fontH1);
        return label;
    }


    public static JLabel createFieldTitle(String text) {
        JLabel label = new JLabel(text);
        label.setFont(fontP);
        return label;
    }

    public static JLabel createSplashLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(fontSplash);
        label.setForeground(new Color(100, 100, 100));
        return label;
    }


}
