/*
 * Lets layouts without variables run through the data-binding runtime with no binding logic
 * written for each layout.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings for layouts that declare no variables: the binding only holds the root and
 * the views with ids. mDirtyFlags follows the generated bindings: invalidateAll marks a pending
 * rebind and executeBindings clears it.
 */
public abstract class ViewOnlyBinding extends ViewDataBinding {
	private long mDirtyFlags = 0xffffffffffffffffL;

	protected ViewOnlyBinding(Object bindingComponent, View root) {
		// A local field count of 0 means no observables are tracked, which is why onFieldChange
		// can simply return false.
		super(bindingComponent, root, 0);
		// The "layout/<name>_0" tag has done its work once the mapper has matched it.
		root.setTag(null);
		// Stores this binding on the root, so a later DataBindingUtil.bind or getBinding on that
		// view returns it instead of making another.
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// No layout of this kind declares a variable, so none can be set.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
