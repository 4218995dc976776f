package is.hello.go99;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's panel animations: a backdrop fades in or out (alpha) while its panel slides up from
 * or down past the bottom (translationY). Shown views end VISIBLE, hidden ones GONE. The plain
 * methods skip a view that is already in the wanted state; the Force variants always run. A new
 * animation of a view cancels the one still running on the same property.
 */
public class AnimationTZTools {

    private static final long DURATION = 300;
    private static AnimationTZTools instance;

    public enum InterpolatorTZ {
        LINEAR, ACCELERATE, DECELERATE, ACCELERATE_DECELERATE
    }

    public interface AnimationsListener {
        void onAnimationStart();

        void onAnimationCompleted();
    }

    private final Map<View, Animator> alphaRunning = new WeakHashMap<>();
    private final Map<View, Animator> transRunning = new WeakHashMap<>();

    private AnimationTZTools() {
    }

    public static synchronized AnimationTZTools getInstance() {
        if (instance == null) {
            instance = new AnimationTZTools();
        }
        return instance;
    }

    public Interpolator chooseInterpolator(InterpolatorTZ interpolatorTZ) {
        switch (interpolatorTZ) {
            case ACCELERATE:
                return new AccelerateInterpolator();
            case DECELERATE:
                return new DecelerateInterpolator();
            case ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    public void showAlphaAnimation(View view) {
        if (view.getVisibility() != View.VISIBLE || alphaRunning.containsKey(view)) {
            float from = view.getVisibility() == View.VISIBLE ? view.getAlpha() : 0f;
            run(alphaRunning, view, "alpha", from, 1f, new DecelerateInterpolator(), false, null);
        }
    }

    public void hideAlphaAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            run(alphaRunning, view, "alpha", view.getAlpha(), 0f, new AccelerateInterpolator(), true, null);
        }
    }

    public void showTransAnimation(View view) {
        if (view.getVisibility() != View.VISIBLE || transRunning.containsKey(view)) {
            float from = view.getVisibility() == View.VISIBLE ? view.getTranslationY() : offScreen(view);
            run(transRunning, view, "translationY", from, 0f, new DecelerateInterpolator(), false, null);
        }
    }

    public void hideTransAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            run(transRunning, view, "translationY", view.getTranslationY(), offScreen(view), new AccelerateInterpolator(), true, null);
        }
    }

    /**
     * Fades the view in from transparent, whatever its state.
     */
    public void showAlphaAnimationForce(View view, Interpolator interpolator, AnimationsListener listener) {
        run(alphaRunning, view, "alpha", 0f, 1f, interpolator, false, listener);
    }

    /**
     * Slides the view in, whatever its state: from and to give the range of its hidden offset,
     * so it starts shifted down by to and comes to rest at from (0 is its own place). DrawChest
     * passes (0, its height): the panel rises by its own height.
     */
    public void showTransAnimationForce(View view, Interpolator interpolator, AnimationsListener listener, int from, int to) {
        run(transRunning, view, "translationY", to, from, interpolator, false, listener);
    }

    /**
     * How far down a panel moves to leave the screen: its own height, or the screen height while
     * it has not been laid out yet.
     */
    private static float offScreen(View view) {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private void run(final Map<View, Animator> running, final View view, final String property, float from, float to,
                     Interpolator interpolator, final boolean hide, final AnimationsListener listener) {
        Animator previous = running.remove(view);
        if (previous != null) {
            previous.cancel();
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(DURATION);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running.get(view) == animator) {
                    running.remove(view);
                }
                if (cancelled) {
                    return;
                }
                if (hide) {
                    // Gone, and back at rest, so a later plain setVisibility(VISIBLE) shows it.
                    view.setVisibility(View.GONE);
                    if ("alpha".equals(property)) {
                        view.setAlpha(1f);
                    } else {
                        view.setTranslationY(0f);
                    }
                }
                if (listener != null) {
                    listener.onAnimationCompleted();
                }
            }
        });
        running.put(view, animator);
        if (!hide) {
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }
}
