package base;

/** Abstract base of the core components. */
public abstract class BaseComponent {}
