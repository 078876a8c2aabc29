// Stand-in for the unserved placeholderview library: a stack of swipeable cards, each bound from a
// resolver object through the annotations in this package.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;
import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    /** Chained settings returned by getBuilder(). */
    public class Builder {
        public Builder setDisplayViewCount(int count) {
            displayViewCount = count;
            layoutCards();
            return this;
        }

        public Builder setSwipeDecor(SwipeDecor decor) {
            swipeDecor = decor;
            layoutCards();
            return this;
        }
    }

    private final List<Object> resolvers = new ArrayList<>();
    private final List<View> cardViews = new ArrayList<>();
    private final List<ItemRemovedListener> removedListeners = new ArrayList<>();
    private int displayViewCount = 20;
    private SwipeDecor swipeDecor = new SwipeDecor();
    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private Class<? extends Annotation> dragState;

    public SwipePlaceHolderView(Context context) {
        this(context, null);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Builder getBuilder() {
        return new Builder();
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        removedListeners.add(listener);
    }

    /** Inflates the resolver's @Layout, binds its @View fields and @Click methods, calls @Resolve. */
    public SwipePlaceHolderView addView(final Object resolver) {
        Class<?> type = resolver.getClass();
        View card = LayoutInflater.from(getContext()).inflate(type.getAnnotation(Layout.class).value(), this, false);
        try {
            for (Field field : type.getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View bind =
                        field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (bind != null) {
                    field.setAccessible(true);
                    field.set(resolver, card.findViewById(bind.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : type.getDeclaredMethods()) {
            Click click = method.getAnnotation(Click.class);
            if (click != null) {
                card.findViewById(click.value()).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke(resolver, method);
                    }
                });
            }
        }
        call(resolver, Resolve.class);
        resolvers.add(resolver);
        cardViews.add(card);
        layoutCards();
        return this;
    }

    /** The resolvers of the cards still present, top card first. */
    public List<Object> getAllResolvers() {
        return new ArrayList<>(resolvers);
    }

    @Override
    public void removeAllViews() {
        resolvers.clear();
        cardViews.clear();
        super.removeAllViews();
    }

    /** Swipes the top card in (true) or out (false), as a drag past the threshold would. */
    public void doSwipe(boolean in) {
        if (resolvers.isEmpty()) {
            return;
        }
        // The top card is dropped at once with no animation, unlike the library, which animates
        // the swiped card off the view.
        Object resolver = resolvers.remove(0);
        cardViews.remove(0);
        layoutCards();
        call(resolver, in ? SwipeIn.class : SwipeOut.class);
        for (ItemRemovedListener listener : new ArrayList<>(removedListeners)) {
            listener.onItemRemoved(resolvers.size());
        }
    }

    /** Shows the first displayViewCount cards, the top one drawn last, the lower ones smaller and lower. */
    private void layoutCards() {
        super.removeAllViews();
        for (int i = Math.min(displayViewCount, cardViews.size()) - 1; i >= 0; i--) {
            View card = cardViews.get(i);
            LayoutParams params = new LayoutParams(swipeDecor.viewWidth, swipeDecor.viewHeight, swipeDecor.viewGravity);
            params.topMargin = swipeDecor.marginTop;
            float scale = 1 - swipeDecor.relativeScale * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationX(0);
            card.setTranslationY(swipeDecor.paddingTop * i);
            card.setRotation(0);
            addView(card, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
            dragState = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging && !cardViews.isEmpty();
    }

    /** Drags the top card sideways; let go past a third of the width it is swiped, else it returns. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cardViews.isEmpty()) {
            return false;
        }
        View top = cardViews.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragState = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(10 * dx / Math.max(getWidth(), 1));
                setDragState(dx > touchSlop ? SwipeInState.class : dx < -touchSlop ? SwipeOutState.class : SwipeCancelState.class);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    dragState = null;
                    doSwipe(dx > 0);
                } else {
                    top.setTranslationX(0);
                    top.setRotation(0);
                    setDragState(SwipeCancelState.class);
                }
                return true;
        }
        return false;
    }

    private void setDragState(Class<? extends Annotation> state) {
        if (state != dragState) {
            dragState = state;
            call(resolvers.get(0), state);
        }
    }

    private static void call(Object resolver, Class<? extends Annotation> annotation) {
        for (Method method : resolver.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                invoke(resolver, method);
            }
        }
    }

    private static void invoke(Object resolver, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(resolver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
