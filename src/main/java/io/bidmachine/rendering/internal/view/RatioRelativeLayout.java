/*
 * Before each measure pass, rewrites the width and height of children carrying RatioLayoutParams
 * to a fraction of a base size, then lets RelativeLayout measure as usual. RatioLayoutParams keeps
 * its constructor width and height as that base. applyLayoutSpec fills it from a LayoutSpec:
 * ratios, margins, and anchor rules that tie each edge to a named sibling AdElement's view or to
 * the parent, where a center anchor wins on its axis. Touches go to DetectTouchUtils before normal
 * dispatch.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.model.AnchorRule;
import io.bidmachine.rendering.model.LayoutSpec;
import io.bidmachine.rendering.model.SideType;

import java.util.List;

public class RatioRelativeLayout extends RelativeLayout {

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Only ratios strictly between 0 and 1 change the size; 1 (the default), 0, negatives and
     * values above 1 leave params untouched. A fixed or MATCH_PARENT base is read from the kept
     * base field, so repeated passes rescale from the same value rather than the already written
     * width.
     */
    private void applyRatios(int parentWidth, int parentHeight, View child, RatioLayoutParams params) {
        float widthRatio = params.widthRatio;
        if (widthRatio > 0 && widthRatio < 1) {
            Integer newWidth = resolveRatioSize(params.baseWidth, parentWidth, child.getMeasuredWidth(),
                    widthRatio);
            if (newWidth != null) {
                params.width = newWidth;
            }
        }
        float heightRatio = params.heightRatio;
        if (heightRatio > 0 && heightRatio < 1) {
            Integer newHeight = resolveRatioSize(params.baseHeight, parentHeight, child.getMeasuredHeight(),
                    heightRatio);
            if (newHeight != null) {
                params.height = newHeight;
            }
        }
    }

    /**
     * Space is the spec size minus this layout's padding, whatever the spec mode; e.g. 1000 with
     * 20 padding per side gives 960. Children with other LayoutParams types are skipped.
     */
    void applyChildRatios(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams childParams = child.getLayoutParams();
            if (childParams instanceof RatioLayoutParams) {
                applyRatios(parentWidth, parentHeight, child, (RatioLayoutParams) childParams);
            }
        }
    }

    /**
     * A positive base is used as is, MATCH_PARENT uses the parent size, and WRAP_CONTENT uses the
     * child's last measured size. Any other base, or a zero size, returns null, which means the
     * current size is kept. Example: MATCH_PARENT, parent 960, ratio 0.5 gives 480; base 300,
     * ratio 0.333 gives round(99.9) = 100.
     */
    Integer resolveRatioSize(int base, int parentSize, int measuredSize, float ratio) {
        int size;
        if (base > 0) {
            size = base;
        } else if (base == ViewGroup.LayoutParams.MATCH_PARENT) {
            size = parentSize;
        } else if (base == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (measuredSize != 0) {
                size = measuredSize;
            } else {
                return null;
            }
        } else {
            return null;
        }
        if (size != 0) {
            return Math.round(size * ratio);
        } else {
            return null;
        }
    }

    /**
     * Ratios must be written before super.onMeasure so RelativeLayout measures children at the new
     * size in this same pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyChildRatios(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("io.bidmachine", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    static public class RatioLayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Requested sizes, kept apart from width and height, which applyRatios overwrites.
         */
        private final int baseWidth;
        private final int baseHeight;

        private float widthRatio = 1;
        private float heightRatio = 1;

        public RatioLayoutParams(int width, int height) {
            super(width, height);
            this.baseWidth = width;
            this.baseHeight = height;
        }

        /**
         * Returns the view of the first element whose model name equals name. A null or empty
         * name, or no match, gives null. Each model's name is dereferenced, so it must be
         * non-null.
         */
        private View findViewByName(List<AdElement> elements, String name) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            for (AdElement adElement : elements) {
                String elementName = adElement.getModel().getName();
                if (elementName.equals(name)) {
                    return adElement.getView();
                }
            }
            return null;
        }

        /**
         * A null rule adds nothing. If the target is found, an anchor on defaultAnchor's side
         * aligns matching edges (ALIGN_LEFT); any other side places this view beyond the target
         * (RIGHT_OF). With no target found, the edge aligns to the parent.
         */
        private void applyAnchor(AnchorRule anchorRule,
                                 SideType defaultAnchor,
                                 int sameAnchor,
                                 int oppositeAnchor,
                                 int screenAnchor,
                                 List<AdElement> elements) {
            if (anchorRule == null) {
                return;
            }

            View targetView = findViewByName(elements, anchorRule.getTargetName());
            if (targetView != null) {
                boolean isSameSide = anchorRule.getSide() == defaultAnchor;
                addRule(isSameSide ? sameAnchor : oppositeAnchor, targetView.getId());
            } else {
                addRule(screenAnchor);
            }
        }

        private void centerIfBothAnchored() {
            // RelativeLayout stores TRUE (-1) for boolean verbs. Because widthRatio and
            // heightRatio default to 1, even a MATCH_PARENT view pinned to both parent edges is
            // centered, unless its ratio was set to 0 or below.
            int[] rules = getRules();
            // A sized view pinned to both parent edges of an axis is centered on that axis instead
            if ((widthRatio > 0 || baseWidth > 0) && rules[ALIGN_PARENT_LEFT] == -1 && rules[ALIGN_PARENT_RIGHT] == -1) {
                removeRule(ALIGN_PARENT_LEFT);
                removeRule(ALIGN_PARENT_RIGHT);
                addRule(CENTER_HORIZONTAL);
            }
            if ((heightRatio > 0 || baseHeight > 0) && rules[ALIGN_PARENT_TOP] == -1 && rules[ALIGN_PARENT_BOTTOM] == -1) {
                removeRule(ALIGN_PARENT_TOP);
                removeRule(ALIGN_PARENT_BOTTOM);
                addRule(CENTER_VERTICAL);
            }
        }

        /**
         * Adds the centering verb only when the anchor exists and its offset is zero or more;
         * otherwise returns false so the caller uses edge anchors. The offset itself is not
         * applied.
         */
        private boolean applyRuleIfPresent(AnchorRule anchorRule, int parentRule, int screenValue) {
            boolean hasScreenValue = screenValue >= 0;
            if (hasScreenValue && anchorRule != null) {
                addRule(parentRule);
                return true;
            }
            return false;
        }

        private void applyHorizontalRules(AnchorRule leftRule, AnchorRule rightRule, List<AdElement> elements) {
            applyAnchor(leftRule, SideType.Left, RelativeLayout.ALIGN_LEFT,
                    RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_PARENT_LEFT, elements);
            applyAnchor(rightRule, SideType.Right, RelativeLayout.ALIGN_RIGHT,
                    RelativeLayout.LEFT_OF, RelativeLayout.ALIGN_PARENT_RIGHT, elements);
        }

        private void applyVerticalRules(AnchorRule topRule, AnchorRule bottomRule, List<AdElement> elements) {
            applyAnchor(topRule, SideType.Top, RelativeLayout.ALIGN_TOP,
                    RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_TOP, elements);
            applyAnchor(bottomRule, SideType.Bottom, RelativeLayout.ALIGN_BOTTOM,
                    RelativeLayout.ABOVE, RelativeLayout.ALIGN_PARENT_BOTTOM, elements);
        }

        /**
         * Order matters: ratios and margins first, then centering or edge anchors for each axis,
         * then centerIfBothAnchored, which inspects the rules just added. No existing rules are
         * cleared first, so a second spec adds to them.
         */
        public void applyLayoutSpec(Context context, LayoutSpec layout, List allElements) {
            setWidthRatio(layout.getWidthRatio());
            setHeightRatio(layout.getHeightRatio());

            setMargins(
                    layout.getLeftMargin(context),
                    layout.getTopMargin(context),
                    layout.getRightMargin(context),
                    layout.getBottomMargin(context)
            );

            AnchorRule top = layout.getTopAnchor();
            AnchorRule bottom = layout.getBottomAnchor();
            // A center anchor with offset 0 adds CENTER_VERTICAL, and the top and bottom anchors
            // are then ignored.
            boolean hasCenter = applyRuleIfPresent(layout.getCenterVerticalAnchor(), CENTER_VERTICAL,
                    layout.getCenterVerticalOffset(context));
            if (!hasCenter) {
                applyVerticalRules(top, bottom, allElements);
            }

            AnchorRule left = layout.getLeftAnchor();
            AnchorRule right = layout.getRightAnchor();
            boolean hasMiddle = applyRuleIfPresent(layout.getCenterHorizontalAnchor(), CENTER_HORIZONTAL,
                    layout.getCenterHorizontalOffset(context));
            if (!hasMiddle) {
                applyHorizontalRules(left, right, allElements);
            }

            centerIfBothAnchored();
        }

        public void setHeightRatio(float heightRatio) {
            this.heightRatio = heightRatio;
        }

        public void setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
        }
    }
}
