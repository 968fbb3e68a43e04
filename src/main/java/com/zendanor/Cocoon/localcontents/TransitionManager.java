/*
 * Keeps a back stack of screen states and tells an Owner which screen to start or restore. open
 * pushes the current screen's state before starting the next screen, and back pops and restores
 * the top state. backTo discards states until it reaches one of the wanted kind, and newRoot
 * clears the stack. With nothing to return to, back finishes the activity and backTo starts the
 * requested kind fresh.
 */
package com.zendanor.Cocoon.localcontents;

import android.os.Bundle;

import java.util.Stack;

public class TransitionManager {
    public interface State {
        public int getScreenKind();
    }

    public interface Owner {
        public void startScreen(int screenKind, Bundle params);
        public void finishActivity();
        public State getCurrentScreenState();
        public void restoreScreen(State state, Bundle params);
    }

    private Stack<State> mHistory = new Stack<State>();
    private Owner mOwner;

    public TransitionManager(Owner owner) {
        mOwner = owner;
    }

    public void back() {
        if (mHistory.isEmpty())
            mOwner.finishActivity();
        else
            mOwner.restoreScreen(mHistory.pop(), null);
    }

    public void back(Bundle params) {
        if (mHistory.isEmpty())
            mOwner.finishActivity();
        else
            mOwner.restoreScreen(mHistory.pop(), params);
    }

    public void backTo(int kind) {
       backTo(kind, null);
    }

    public void backTo(int kind, Bundle params) {
        // For example, with history A, B, C (C on top) and kind A, C and B are discarded, then A
        // is popped and restored with params.
        while(!mHistory.isEmpty() && mHistory.peek().getScreenKind() != kind)
            mHistory.pop();
        if (mHistory.isEmpty())
            mOwner.startScreen(kind, params);
        else
            mOwner.restoreScreen(mHistory.pop(), params);
    }

    public void newRoot(int kind, Bundle params) {
        mHistory.clear();
        mOwner.startScreen(kind, params);
    }

    public void open(int kind, Bundle params) {
        open(kind, params, true);
    }

    public void open(int kind, Bundle params, boolean push) {
        if (push) {
            // A null current state is not pushed, so going back from the new screen returns to the
            // earlier history instead.
            State previous = mOwner.getCurrentScreenState();
            if (previous != null)
                mHistory.push(previous);
        }
        mOwner.startScreen(kind, params);
        return;
    }

    public int getPreviousScreenKind() {
        // Returns -1 when the history is empty.
        return !mHistory.empty() ? mHistory.peek().getScreenKind() : -1;
    }

    public static abstract class StateBase implements State {
        public Bundle mBundle;

        public StateBase() {
        }

        public StateBase(Bundle bundle) {
            mBundle = bundle;
        }
    }
}
