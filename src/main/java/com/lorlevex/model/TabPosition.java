/*
 * Maps configuration labels to tab placements, each carrying the slide-in and slide-out animation
 * to use. fromLabel parses a label, isSlide and getPriority classify a position, and the getters
 * hand the animations to callers.
 */
package com.lorlevex.model;

import com.lorlevex.ConfigException;
import com.lorlevex.animation.SlideAnimation;

public enum TabPosition{
    
    /**
     * DEFAULT and ROTATING have no slide animations, so their getters return null.
     */
    DEFAULT ("default", null, null), 
    RIGHT ("LMTab_right", SlideAnimation.SLIDE_RIGHT_IN, SlideAnimation.SLIDE_RIGHT_OUT),
    LEFT ("LMTab_left", SlideAnimation.SLIDE_LEFT_IN, SlideAnimation.SLIDE_LEFT_OUT),
    TOP ("LMTab_top", SlideAnimation.SLIDE_TOP_IN, SlideAnimation.SLIDE_TOP_OUT), 
    BOTTOM ("LMTab_bottom", SlideAnimation.SLIDE_BOTTOM_IN, SlideAnimation.SLIDE_BOTTOM_OUT), 
    ROTATING ("rotating", null, null);
    
    private String label;
    private SlideAnimation slideInAnimation;
    private SlideAnimation slideOutAnimation;
    
    TabPosition(String label, SlideAnimation slideIn, SlideAnimation slideOut) {
        this.label = label;
        this.slideInAnimation = slideIn;
        this.slideOutAnimation = slideOut;
    }
    
    public static final TabPosition fromLabel(String label) {
        TabPosition[] values = TabPosition.values();
        for (TabPosition tabType : values) {
            // Matching ignores case, so "lmtab_left" yields LEFT; a null label matches nothing and
            // ends in the exception.
            if(tabType.label.equalsIgnoreCase(label)){
                return tabType;
            }
        }
        throw new ConfigException("Incorrect type: " + label);
    }
    
    public static boolean isSlide(TabPosition type) {
        return LEFT.equals(type) || RIGHT.equals(type) || TOP.equals(type) || BOTTOM.equals(type);
    }
    
    public static int getPriority(TabPosition type) {
        // Slide positions rank 1, DEFAULT 2 and ROTATING 3; every constant is covered, so 4 is
        // reached only for null.
        return isSlide(type) ? 1 : DEFAULT.equals(type) ? 2 : ROTATING.equals(type) ? 3 : 4;
    }
    
    public final SlideAnimation getSlideInAnimation() {
        return slideInAnimation;
    }
    
    public final SlideAnimation getSlideOutAnimation() {
        return slideOutAnimation;
    }

}
