package com.evvario;

/**
 * EventBus event: every open screen that receives it finishes.
 */
public class ForceDestroyEvent {
}
