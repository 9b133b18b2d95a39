/*
 * Names a raw Future type without adding any methods of its own.
 */
package app.util.async;

import java.util.concurrent.Future;

public interface ResultFuture extends Future {
}
