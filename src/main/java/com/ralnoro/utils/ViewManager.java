package com.ralnoro.utils;

import com.ralnoro.views.ViewController;

import java.util.Stack;

/** This class manages the stack of current viewControllers */
public class ViewManager extends Stack<ViewController> {
	private static final long serialVersionUID = 1L;
	private static ViewManager _instance = null;
	private ViewController mCurrentView;
	private ViewController homeView;

	private ViewManager() {
		super();

	}

	public static ViewManager getInstance() {
		if (_instance == null) {
			_instance = new ViewManager();
		}
		return _instance;
	}

	public static void nullifyViewManagerInstance() {    //  IMP: Final clean up
		_instance = null;
	}

	public ViewController getCurrentView() {
		return this.mCurrentView;
	}
	
	public void setHomeView(ViewController homeView) {
		this.homeView = homeView;
	}
	
	public ViewController getHomeView() {
		return homeView;
	}

	/**Makes the given view Controller current. isBackEnabled denotes whether the previous current view is pushed to the stack  */
	public void pushScreenStack(ViewController viewController, boolean isBackEnabled) {

		// Pushing the current controller again does nothing, so it is never stacked on itself.
		if (mCurrentView == viewController) {
			return;
		}

		// With back disabled, the outgoing view is dropped and cannot be returned to.
		if(isBackEnabled && mCurrentView != null) {
			this.push(mCurrentView);
		}

		this.mCurrentView = viewController;
	}

	public void popScreenStack() {
		if (this.empty()) {
			return;
		}
		this.mCurrentView = this.pop();
	}

	public void popTillHomeView(){
		if (mCurrentView == homeView) {
			return;
		}
		
		// Stops at the bottom of the stack when homeView is not on it, e.g. after a push with back
		// disabled.
		while (mCurrentView != homeView && !this.empty()) {
			popScreenStack();
		}
	}
	
}
