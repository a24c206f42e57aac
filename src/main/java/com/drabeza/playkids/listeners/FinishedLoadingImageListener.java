/*
 * Callback that reports that an image has finished loading, identified by its name.
 */
package com.drabeza.playkids.listeners;

public interface FinishedLoadingImageListener 
{
    public void hasFinishedImageLoading(String imageName);
}
