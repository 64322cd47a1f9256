/*
 * Base fragment that tracks whether its view exists, whether it is resumed and whether it is
 * destroyed, and relays resume, pause, stop and destroy to registered LifecycleListeners. Views
 * are looked up by resource-name string through ResourceUtils, either cast to the wanted View type
 * or wrapped in a ViewWrapper. Subclasses that override these lifecycle methods must call super,
 * or the flags and listeners fall out of step.
 */
package com.ss.union.gamecommon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.ListenerList;
import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * Fragment基类,对{@link Fragment}生命周期方法做了增强处理.
 * <p>添加{@link LifecycleListener}监听器.
 * <p>添加{@link #isViewCreated()}方法的管理.
 * <p>实现{@link #findView(View, String)}方法,根据id获取View.
 * <p>添加{@link #resumed}字段,管理Fragment的可见状态.
 */
public abstract class BaseFragment extends Fragment {
  /**
   * 是否已经执行{@link #onViewCreated(View, Bundle)}方法的标志改变为true,
   * 并在{@link #onDestroyView()}方法中还原为false.
   */
  protected boolean viewCreated;
  /**
   * 是否已执行{@link #onResume()}方法,并在onStop方法中还原.
   */
  protected boolean resumed;
  /**
   * 是否已执行{@link #onDestroy()}方法
   */
  protected boolean destroyed;

  /**
   * Null entries are skipped when notifying; the list is emptied once onDestroy has notified every
   * listener.
   */
  private ListenerList<LifecycleListener> listeners = new ListenerList<>();

  /**
   * 通过id获取子布局View
   *
   * @param parent 父布局
   * @param id     要获取的子布局id
   * @return 子布局View
   */
  public <T extends View> T findView(View parent, String id) {
    // The id is a resource name such as "title", turned into a numeric id by ResourceUtils; the
    // cast to T is unchecked, so a wrong type fails where the result is assigned.
    return (T) parent.findViewById(ResourceUtils.getInstance().getResourceId("id", id));
  }

  public boolean isViewCreated() {
    return viewCreated;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    resumed = false;
    viewCreated = false;
    destroyed = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    viewCreated = false;
    destroyed = true;
    // Listeners are told first and then cleared, so the destroyed fragment keeps no references to
    // them and later callbacks reach none.
    if (!listeners.isEmpty()) {
      for (LifecycleListener listener : listeners) {
        if (listener != null) {
          listener.onDestroy();
        }
      }
      listeners.clear();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    viewCreated = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!listeners.isEmpty()) {
      for (LifecycleListener listener : listeners) {
        if (listener != null) {
          listener.onPause();
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    if (!listeners.isEmpty()) {
      for (LifecycleListener listener : listeners) {
        if (listener != null) {
          listener.onResume();
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    resumed = false;
    if (!listeners.isEmpty()) {
      for (LifecycleListener listener : listeners) {
        if (listener != null) {
          listener.onStop();
        }
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
  }

  /**
   * 通过id获取子布局View,并生成View封装类ViewWrapper对象
   *
   * @param parent 父布局
   * @param id     要获取的子布局id
   * @return View封装类ViewWrapper对象
   */
  public lib.core.base.component.view.wrapper.ViewWrapper findWrappedView(View parent, String id) {
    // Resolves the id the same way as findView, then wraps whatever findViewById returns.
    return new lib.core.base.component.view.wrapper.ViewWrapper((parent.findViewById(ResourceUtils.getInstance().getResourceId("id", id))));
  }

}
