/*
 * Callback with one method that takes untyped varargs, so caller and implementer must agree on the
 * order and type of the arguments.
 */
package com.evbevan.lightapp.model.entity;

public abstract interface CallBack {
	public abstract void execute(Object... params);

}
