package solrerex.base;

/**
 * The support (type orders and individual markers) of the environment.
 *
 **/

public interface Support {
}
