package app.core;

/** Abstract extension of {@link CoreComponent}. */
public abstract class AbstractCoreExtension extends CoreComponent {}
