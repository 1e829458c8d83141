package com.zalnovio.app.fragments;

/**
 * A page fragment that can show itself beside a details pane (tablets).
 */
public interface IMultiPaneSupport {

	void setMultiPaneDisplay(boolean multiPane);

	boolean isMultiPaneDisplay();
}
