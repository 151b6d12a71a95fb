// Stand-in for the host SDK's screen launcher: builds the registered class of a URI, shows it on
// the game activity and drives its life cycle. UI work asked for from another thread runs on the
// main thread.
package com.hangame.hsp.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.hangame.hsp.HSPCore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;

public final class HSPUiLauncher {
    private static final HSPUiLauncher INSTANCE = new HSPUiLauncher();

    private final Deque<ContentViewContainer> mViews = new ArrayDeque<ContentViewContainer>();
    private boolean mConstructing;
    private boolean mCloseConstructed;
    private String mLastClosedViewName;

    public static HSPUiLauncher getInstance() {
        return INSTANCE;
    }

    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public void reset() {
        mViews.clear();
        mLastClosedViewName = null;
    }

    public void launch(final HSPUiUri uri) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(uri);
            }
        });
    }

    private void show(HSPUiUri uri) {
        if ("true".equals(uri.getParameter("_closecurrentview"))) {
            if (mConstructing) {
                // asked by the view being built: it closes as soon as it is built
                mCloseConstructed = true;
            } else if (!mViews.isEmpty()) {
                close(mViews.peekLast(), false);
            }
        }
        boolean outerConstructing = mConstructing;
        boolean outerClose = mCloseConstructed;
        mConstructing = true;
        mCloseConstructed = false;
        ContentViewContainer view;
        boolean closeAtOnce;
        try {
            view = build(uri);
        } finally {
            closeAtOnce = mCloseConstructed;
            mConstructing = outerConstructing;
            mCloseConstructed = outerClose;
        }
        if (closeAtOnce) {
            view.onClose();
            closed(uri);
            return;
        }
        ContentViewContainer previous = mViews.peekLast();
        if (previous != null) {
            previous.onPause();
        }
        mViews.addLast(view);
        HSPCore.getInstance().getGameActivity().setContentView(view);
        view.onCreate();
        view.onResume();
    }

    private static ContentViewContainer build(HSPUiUri uri) {
        String className = HSPUiFactory.getClassName(uri.getName());
        if (className == null) {
            return new ContentViewContainer(uri);
        }
        try {
            return (ContentViewContainer) Class.forName(className).getConstructor(HSPUiUri.class).newInstance(uri);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot build " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    private void close(ContentViewContainer view, boolean resumeNext) {
        mViews.remove(view);
        view.onPause();
        view.onClose();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ContentViewContainer next = mViews.peekLast();
        if (resumeNext && next != null) {
            HSPCore.getInstance().getGameActivity().setContentView(next);
            next.onResume();
        }
        closed(view.getUri());
    }

    private void closed(HSPUiUri uri) {
        mLastClosedViewName = uri.getName();
        ViewEventManager.fireCloseView(uri);
    }

    public void closeCurrentView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!mViews.isEmpty()) {
                    close(mViews.peekLast(), true);
                }
            }
        });
    }

    public void closeAllView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                while (!mViews.isEmpty()) {
                    close(mViews.peekLast(), false);
                }
            }
        });
    }

    /** The host's part: the game activity hands its activity results to the view on top. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentViewContainer top = mViews.peekLast();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ContentViewContainer getCurrentView() {
        return mViews.peekLast();
    }

    String getLastClosedViewName() {
        return mLastClosedViewName;
    }
}
