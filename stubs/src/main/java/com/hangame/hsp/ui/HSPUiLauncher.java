// Stand-in for the host SDK's screen launcher: builds the registered class of a URI, shows it on
// the game activity and drives its life cycle. When the last open view closes, the host's login
// ends. Until a plug-in registers another, auth.login is the host's own login web screen. UI work
// asked for from another thread runs on the main thread.
package com.hangame.hsp.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.view.ToastWebView;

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
            return "auth.login".equals(uri.getName()) ? new HostLoginWebView(uri) : new ContentViewContainer(uri);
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

    /** The host's own login web screen: the token that the page hands back logs in as toast. */
    private static final class HostLoginWebView extends ToastWebView {
        HostLoginWebView(HSPUiUri uri) {
            super(uri);
            mChannelId = LncInfoManager.getIdpInfo("toast").getId();
        }

        @Override
        protected void loginByOAuth(OAuthData auth) {
            HSPLoginService.loginByOAuth("toast", auth, (context, result, data) -> handleResult(result));
        }
    }

    /** The last open view closed: the host's login ends. */
    private static void endLogin() {
        if (LoginService.getLoginService() != null) {
            LoginService.getLoginService().setIsLoginProcessing(false);
        }
        DialogManager.closeAllProgressDialog();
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
                    if (mViews.isEmpty()) {
                        endLogin();
                    }
                }
            }
        });
    }

    public void closeAllView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!mViews.isEmpty()) {
                    while (!mViews.isEmpty()) {
                        close(mViews.peekLast(), false);
                    }
                    endLogin();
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
