/*
 * Hosts a header layout that plays a logo flip, then shrinks into a compact result header and
 * reports back when done. startAnimation runs the flip sequence, and its end triggers
 * playResultAnimation. That set scales the text, shrinks the logo and animates a height value that
 * setScaleYAnimation stores and onMeasure enforces on this whole view; until that value is set,
 * onMeasure forces the screen height. onFinishInflate must run before measuring or animating,
 * since it fills screenSize and the child references, and the context must be an Activity because
 * it is cast to one there.
 */
package com.valrator.lockscreen.locker.theme.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

public class AnimatedTopLayout extends FrameLayout {
    private ConstraintLayout animatedLayout;
    private AppCompatTextView animatedText;
    private TextView lockerText;
    private ImageView logoImage;
    private ImageView backImage;
    private ViewGroup.LayoutParams logoLayoutParams;
    private AnimationEndListener animationListener;
    private Point screenSize;
    /**
     * Scale factors and pivot used only by drawChild when drawing the animated layout.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Zero means no height animation has run yet; onMeasure then uses the screen height.
     */
    private int scaledHeight = 0;
    private int pivotY;
    private int configHeight;
    private Context context;

    /**
     * This constructor leaves the context field null, so the back button's finish check never
     * passes for views built in code.
     */
    public AnimatedTopLayout(Context context) {
        super(context);
    }

    public AnimatedTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedTopLayout);
        // Reads the first attribute of the styleable as a layout dimension, falling back to 180 px
        // when it is absent.
        configHeight = typedArray.getLayoutDimension(0, 180);
        typedArray.recycle();
    }

    public void setOnAnimationListener(AnimationEndListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this view, so the findViewById calls below search its new
        // children.
        inflate(getContext(), R.layout.animated_top_layout, this);
        animatedLayout = (ConstraintLayout) findViewById(R.id.animated_top_layout);
        animatedText = (AppCompatTextView) findViewById(R.id.animated_text);
        logoImage = (ImageView) findViewById(R.id.animated_logo);
        screenSize = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getSize(screenSize);

        backImage = (ImageView) findViewById(R.id.back_img);
        lockerText = (TextView) findViewById(R.id.locker_tv);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the field set by the attribute constructor, but finishes the Activity
                // obtained from getContext().
                if (context != null && context instanceof Activity){
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * Timeline: a 600 ms delay, a 600 ms full turn around the X axis, then a 500 ms wobble through
     * 35, -20 and 5 degrees back to 0. Only the end of that wobble starts playResultAnimation, so
     * the result phase begins about 1.7 s after the call.
     */
    public void startAnimation() {
        ObjectAnimator animRotateX = ObjectAnimator.ofFloat(logoImage, "rotationX", 0f, 360f);
        animRotateX.setDuration(600);
        animRotateX.setStartDelay(600);
        animRotateX.setInterpolator(new LinearInterpolator());

        ObjectAnimator rotateBack = ObjectAnimator.ofFloat(logoImage, "rotationX",
                0f, 35f, -20f, 5f, 0f);
        rotateBack.setInterpolator(new LinearInterpolator());
        rotateBack.setDuration(500);
        rotateBack.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playResultAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animRotateX, rotateBack);
        set.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: when the layout animator reports 400, for example,
        // this view measures exactly 400 px tall whatever the parent offers.
        super.onMeasure(widthMeasureSpec, scaledHeight != 0 ? MeasureSpec.makeMeasureSpec
                (scaledHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(screenSize.y, MeasureSpec.EXACTLY));
    }

    private void playResultAnimation() {
        // 28 / 36 is about 0.78, so the text is drawn as if shrunk from 36 to 28 units while its
        // text size stays unchanged.
        ObjectAnimator scaleYAmb = ObjectAnimator.ofFloat(animatedText, "scaleY", 1f, 28 / 36f);
        ObjectAnimator scaleXAmb = ObjectAnimator.ofFloat(animatedText, "scaleX", 1f, 28 / 36f);
        scaleXAmb.setDuration(1000);
        scaleYAmb.setDuration(1000);

        // Runs from the inner layout's current height to theme_result_height, but each value
        // resizes this outer view through setScaleYAnimation rather than the inner layout.
        ValueAnimator layoutAnimator = ValueAnimator.ofInt(animatedLayout.getHeight(),
                (int) getResources().getDimension(R.dimen.theme_result_height));
        layoutAnimator.setTarget(animatedLayout);
        layoutAnimator.setDuration(1000);

        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                setScaleYAnimation(value);
            }
        });

        // The same LayoutParams object is changed in place and set again on each frame, so the
        // logo is laid out anew as a square of the animated size.
        logoLayoutParams = logoImage.getLayoutParams();
        ValueAnimator logoAnimator = ValueAnimator.ofInt(logoImage.getHeight(),
                (int) getResources().getDimension(R.dimen.success_image_smallsize));
        logoAnimator.setDuration(1000);
        logoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                logoLayoutParams.height = value;
                logoLayoutParams.width = value;
                logoImage.setLayoutParams(logoLayoutParams);
            }
        });

        logoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is invoked without a null check, so it has to be registered before
                // this point.
                animationListener.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ValueAnimator logoHoldAnimator = ValueAnimator.ofInt(logoImage.getHeight(),
                (int) getResources().getDimension(R.dimen.success_image_smallsize));
        logoHoldAnimator.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(logoHoldAnimator, logoAnimator, scaleYAmb, scaleXAmb,
                layoutAnimator);
        // The set's duration overrides each child's, keeping all five animators at 1000 ms in
        // step.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * requestLayout makes onMeasure run again with the new height, and invalidate redraws the view
     * at that height.
     */
    public void setScaleYAnimation(int scaledHeight) {
        this.scaledHeight = scaledHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only the animated layout is drawn through the scale; other children get a plain save and
     * restore.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = false;
        if (child == animatedLayout) {
            canvas.save();
            // The pivot uses integer division: a 1080 px wide screen gives x = 540, and pivotY * 2
            // / 3 truncates, so 100 gives 66.
            canvas.scale(scaleX, scaleY, screenSize.x / 2, pivotY * 2 / 3);
            more = super.drawChild(canvas, animatedLayout, drawingTime);
            canvas.restore();
        } else {
            canvas.save();
            more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        }
        return more;
    }

    public interface AnimationEndListener {
        public void onAnimationFinished();
    }
}
