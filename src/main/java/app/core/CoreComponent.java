package app.core;

/** Abstract core component. */
public abstract class CoreComponent {}
