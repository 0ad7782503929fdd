package com.lorlanix.app.listener;

/**
 * EventBus event; it carries nothing.
 */
public class DataRefreshEvent {
}
