/*
 * Single-method hook that hands back a result of type T and a Throwable.
 */
package com.drabeza.hermes.sdk.impl.util;

public interface Callback<T> 
{
		public void callback(T result, Throwable error);    
}
