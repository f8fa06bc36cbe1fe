package com.norrolix.manager.erd.layout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Moves the nodes of a diagram smoothly from where they are to where the next layout puts them.
 */
public class GraphAnimation {

    private static final int FRAMES = 12;
    private static final long FRAME_MILLIS = 20;

    /**
     * Runs the pending layout of the figure and plays the move of its children from their old to
     * their new bounds. Children that had no place yet appear at their new place.
     */
    public static void playTransitionAnimation(IFigure figure) {
        // Start bounds must be taken before validate() runs the layout, or start and end would be
        // equal.
        Map<IFigure, Rectangle> start = captureBounds(figure);
        figure.revalidate();
        figure.validate();
        Map<IFigure, Rectangle> end = captureBounds(figure);
        UpdateManager updateManager = figure.getUpdateManager();
        // Without an update manager nothing is shown, and the layout is already applied, so there
        // is nothing to animate.
        if (updateManager == null) {
            return;
        }
        // Frames 1 to 11 of 12 interpolate. The exact end is set after the loop, so rounding never
        // leaves a node off its final place.
        for (int frame = 1; frame < FRAMES; frame++) {
            // A node moving from x=0 to x=120 is at x=30 on frame 3 (progress 0.25).
            double progress = (double) frame / FRAMES;
            for (Map.Entry<IFigure, Rectangle> entry : end.entrySet()) {
                Rectangle from = start.get(entry.getKey());
                Rectangle to = entry.getValue();
                // Nodes with no or empty bounds before the layout do not grow out of (0,0).
                if (from == null || from.isEmpty()) {
                    from = to;
                }
                entry.getKey().setBounds(new Rectangle(
                        from.x + (int) Math.round((to.x - from.x) * progress),
                        from.y + (int) Math.round((to.y - from.y) * progress),
                        from.width + (int) Math.round((to.width - from.width) * progress),
                        from.height + (int) Math.round((to.height - from.height) * progress)));
            }
            updateManager.performUpdate();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and skips straight to the final bounds.
                Thread.currentThread().interrupt();
                break;
            }
        }
        end.forEach(IFigure::setBounds);
        updateManager.performUpdate();
    }

    private static Map<IFigure, Rectangle> captureBounds(IFigure figure) {
        Map<IFigure, Rectangle> bounds = new LinkedHashMap<>();
        for (Object child : figure.getChildren()) {
            IFigure childFigure = (IFigure) child;
            bounds.put(childFigure, childFigure.getBounds().getCopy());
        }
        return bounds;
    }
}
