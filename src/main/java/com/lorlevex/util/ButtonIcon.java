/*
 * Lists the icon images the library can show, each tied to the PNG file name used both as the
 * IconCache key and as the file's name in the app's files directory.
 */
package com.lorlevex.util;

public enum ButtonIcon {
    
    /**
     * BTN_ROTATING has no image of its own: IconCache skips it when preloading and IconLoader
     * loads the square overlays in its place.
     */
    BTN_DEFAULT("btn_default.png", 1), BTN_ROTATING("", 1),
    BTN_LIKE("btn_like.png", 0),
    BTN_DISLIKE("dislike_button.png", 0), BTN_SHARE("btn_share.png", 0),
    BTN_LIKE_ALT("btn_like_alt.png", 0), BTN_DISLIKE_ALT("dislike_button_highlighted.png", 0), 
    BTN_BACK("btn_back.png", 0), BTN_BACK_ALT("btn_back_alt.png", 0), 
    IC_HEADER("ic_header.png", 0), IC_FOOTER("ic_footer.png", 0 ), BTN_INBOX("adlist_button_80x60.png", 0), BTN_CLOSE("btn_close.png", 0), 
    BTN_EXIT("exit_button_80x60.png", 0), BTN_SQUARE_45("default_L_overlay_45x45.png", 0), BTN_SQUARE_45_FLIP("default_L_overlay_45x45_flip.png", 0),
    BTN_SQUARE_65("default_L_overlay_60x60.png", 0), BTN_SQUARE_65_FLIP("default_L_overlay_60x60_flip.png", 0),
    BTN_SQUARE_80("default_L_overlay_80x80.png", 0), BTN_SQUARE_80_FLIP("default_L_overlay_80x80_flip.png", 0);
    
    private String fileName;
    private int type;
    
    ButtonIcon(String fileName, int type) {
        this.fileName = fileName;
        this.type = type;
    }
    
    public final String getFileName() {
        return fileName;
    }
    
    @Override
    public final String toString() {
        return fileName;
    }
}
