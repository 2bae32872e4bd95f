package app.ads.manager;

/**
 * An ad's handle back to the controller of its type (the controller itself).
 */
public abstract class AdController {
}
