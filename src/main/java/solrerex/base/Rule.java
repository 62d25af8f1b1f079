package solrerex.base;

/**
 * A rule (hypothesis, conclusion and connection points) of the environment.
 *
 **/

public interface Rule extends EnvironmentObject {
}
