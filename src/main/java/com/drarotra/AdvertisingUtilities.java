/*
 * Manages one shared RelativeLayout that holds ad views on top of the current activity's content.
 * get_cleaned_activity_layout creates that layout on first use, or detaches it from its old parent
 * so it can be attached again. add_layout_to_unity then adds a layout to the activity as
 * full-window content. The other methods remove children, hide or show the layout, set its
 * gravity, or report whether it and all its children are visible. Methods that read
 * s_activity_layout skip their layout changes, or return false, until get_cleaned_activity_layout
 * has created it.
 */
package com.drarotra;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdvertisingUtilities {
    /**
     * Stays null until get_cleaned_activity_layout runs; after that the same instance is reused
     * and never recreated.
     */
    private static RelativeLayout s_activity_layout;
    // enum used for setting the layout position
    public enum  ViewPosition {Bottom, Top};

    /**
     * Returns true only when the layout exists, is VISIBLE, and each direct child is VISIBLE.
     * INVISIBLE or GONE on the layout or on any child gives false. A layout with no children skips
     * the loop and returns true.
     */
    public static  boolean activity_layout_children_visible() {
        if(s_activity_layout == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible layout not present");
            return false;
        }
        if(s_activity_layout.getVisibility() != View.VISIBLE)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible layout not visible");
            return false;
        }
        // at this point we know that the layout + layout.getVisibility == true, we need to iterate over the application views to find out if any of the underlying application have changed their visiblity
        int child_count = s_activity_layout.getChildCount();
        // The loop keeps going after the first hidden child instead of returning, so each hidden
        // child gets its own debug line naming its content description.
        boolean all_children_visible = true;
        for(int i = 0; i < child_count; i++)
        {
            View child_view = s_activity_layout.getChildAt(i);
            if( child_view.getVisibility() != View.VISIBLE)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible view not visible Application : " + child_view.getContentDescription());
                all_children_visible = false;
            }
        }

        return all_children_visible;
    }

    /**
     * Adds the layout as extra activity content that fills the whole window; null is ignored. A
     * view that already has a parent can't be added this way, which is why callers pass the result
     * of get_cleaned_activity_layout.
     */
    public static void add_layout_to_unity(RelativeLayout ad_layout) {
        if (null != ad_layout) {
            NativeUtilities.get_activity().addContentView(ad_layout,
                    new ViewGroup.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The first call builds the layout with the current activity as its context. Later calls
     * detach it from its current parent, so the next add_layout_to_unity can attach it again.
     * Children and visibility are left as they were.
     */
    public static RelativeLayout get_cleaned_activity_layout()
    {
        if(s_activity_layout == null)
            s_activity_layout = new RelativeLayout(NativeUtilities.get_activity());
        else {

            // check for other parents:
            ViewGroup vg = (ViewGroup) (s_activity_layout.getParent());
            if (vg != null)
            {
                // The parent is cast to FrameLayout, so this path expects the layout to sit in a
                // FrameLayout, such as the content area add_layout_to_unity places it in.
                FrameLayout fl = (FrameLayout)vg;
                fl.removeView(s_activity_layout);
            }
        }
        return s_activity_layout;
    }

    public static void remove_layout_view(View view)
    {
        if(s_activity_layout != null)
            s_activity_layout.removeView(view);
    }

    /**
     * Clears every child and sets GONE so the layout takes no space. The layout stays attached and
     * is reused by later calls.
     */
    public static void reset_activity_layout()
    {
        if(s_activity_layout != null) {
            s_activity_layout.removeAllViews();
            s_activity_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same reset, but only when view is a direct child of the shared layout. indexOfChild
     * gives -1 otherwise, so a call for a view that isn't there leaves the other ads in place.
     */
    public static void reset_activity_layout( View view)
    {
        if(s_activity_layout != null) {
            if(s_activity_layout.indexOfChild(view) != -1) {
                s_activity_layout.removeAllViews();
                s_activity_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps false to GONE rather than INVISIBLE, so a hidden layout takes no space and
     * activity_layout_children_visible reports false.
     */
    public static void set_activity_layout_visible(Boolean visible)
    {
        if(s_activity_layout != null) {
            if(visible)
                s_activity_layout.setVisibility(View.VISIBLE);
            else
                s_activity_layout.setVisibility(View.GONE);
        }
    }

    public static void set_layout_position(ViewPosition view_position)
    {
        // 0 means no gravity and stays in place only if view_position matches neither case.
        int gravity = 0;
        // Gravity defaults to no position
        switch(view_position)
        {
            case Top:
                // Both positions center horizontally and differ only in the vertical edge. Top
                // gives TOP | CENTER_HORIZONTAL, which puts the ad children at the top middle of
                // the full-window layout.
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case Bottom:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                break;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Advertising Utilities: Setting Gravity to " + view_position.toString());

        // if the layout exists, set the gravity deminsions, if not, ignore setting the gravity
        if (s_activity_layout != null)
            s_activity_layout.setGravity(gravity);
    }
}
