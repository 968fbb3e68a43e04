/*
 * Keeps a stack of screen states for back navigation, while the Owner performs the actual screen
 * changes. open pushes the current state when asked to save it; back pops and restores the top
 * state or finishes the activity when the stack is empty; backTo discards states until one of the
 * requested kind; newRoot clears the stack before starting a screen.
 */
package com.zendanor.Cocoon.medialibrary;

import android.os.Bundle;

import java.util.Stack;

public class TransitionManager {
	public interface Owner {
		public State getCurrentScreenState();
		public void startScreen(int screenKind, Bundle params);
		public void restoreScreen(State state, Bundle additionalParams);
		public void finishActivity();
	}
	
	public abstract static class StateBase implements State {
		/**
		 * Holds the bundle reference it was given, so changes made to that bundle afterwards are
		 * visible here.
		 */
		public Bundle mBundle;

		public StateBase() {
		}

		public StateBase(Bundle bundle) {
			mBundle = bundle;
		}
	}
	
	public interface State {
		public int getScreenKind();
	}
	
	private Owner mOwner;
	private Stack<State> mHistory = new Stack<State>();

	public TransitionManager(Owner owner) {
		mOwner = owner;
	}
	
	public void back() {
		if (mHistory.isEmpty()) {
			mOwner.finishActivity();
		} else {
			mOwner.restoreScreen(mHistory.pop(), null);
		}
	}

	public void back(Bundle additionalParams) {
		if (mHistory.isEmpty()) {
			mOwner.finishActivity();
		} else {
			mOwner.restoreScreen(mHistory.pop(), additionalParams);
		}
	}
	
	public void backTo(int kind) {
		backTo(kind, null);
	}

	public void backTo(int kind, Bundle additionalParams) {
		// With stack A, B, C (C on top), backTo(A) pops C and B, then pops A and restores it; if
		// no state matches, the stack ends empty and a new screen of that kind is started.
		while (!mHistory.isEmpty() && mHistory.peek().getScreenKind() != kind) {
			mHistory.pop();
		}
		
		if (mHistory.isEmpty()) {
			mOwner.startScreen(kind, additionalParams);
		} else {
			mOwner.restoreScreen(mHistory.pop(), additionalParams);
		}
	}

	public void newRoot(int kind, Bundle params) {
		mHistory.clear();
		mOwner.startScreen(kind, params);
	}
	
	public void open(int kind, Bundle params) {
		open(kind, params, true);
	}
	
	public void open(int kind, Bundle params, boolean saveState) {
		if (saveState) {
			State currentState = mOwner.getCurrentScreenState();
			// A null current state is not pushed, so back from the new screen skips it.
			if (currentState != null) {
				mHistory.push(currentState);
			}
		}
		mOwner.startScreen(kind, params);
	}
	
	public int getPreviousScreenKind() {
		// Returns -1 when there is no history.
		return (!mHistory.empty())? mHistory.peek().getScreenKind(): -1;
	}
}
