package solrerex.base;

/**
 * Thrown when a description cannot be read by the environment.
 *
 **/

public class ExceptionIO extends Exception {

	public ExceptionIO(String message) {
		super(message);
	}
}
