/*
 * Static helpers that build strings in presized StringBuilders, do small integer arithmetic, pass
 * a message on before returning a new RemoteException, and read a binder wrapper out of a Parcel.
 * The methods share no state, so each can be called alone and in any order.
 */
package app.util.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.k;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzaym;

public class StringUtils {
    /**
     * Multiplies before dividing in int math, so (7, 3, 2, 1) gives 21/2 = 10, plus 1 is 11; the
     * division truncates toward zero, and a divisor of 0 throws ArithmeticException.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return ((value * multiplier) / divisor) + offset;
    }

    /**
     * String.valueOf turns a null text into "null", so lengthPlus(null, 2) gives 6 rather than
     * throwing.
     */
    public static int lengthPlus(String text, int offset) {
        return String.valueOf(text).length() + offset;
    }

    /**
     * The capacity only presizes the buffer, and the builder is returned so callers can keep
     * appending.
     */
    public static StringBuilder concatFour(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity)
                .append(first)
                .append(second)
                .append(third)
                .append(fourth);
    }

    public static StringBuilder startBuilder(String root) {
        return new StringBuilder().append(root);
    }

    /**
     * Hands message and throwable to zzaym.zzc, then returns a RemoteException without throwing
     * it, so the caller must throw it.
     */
    public static RemoteException remoteError(String message, Throwable throwable) {
        zzaym.zzc(message, throwable);
        return new RemoteException();
    }

    /**
     * Reads the strong binder before recycling the parcel, so the parcel must not be used after
     * this call.
     */
    public static IObjectWrapper readWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static String concatStringInt(int capacity, String prefix, int number) {
        return new StringBuilder(capacity)
                .append(prefix)
                .append(number)
                .toString();
    }

    public static String concatMixed(int capacity, String first, int number1, String second, int number2) {
        return new StringBuilder(capacity)
                .append(first)
                .append(number1)
                .append(second)
                .append(number2)
                .toString();
    }

    public static String concatTwo(int capacity, String first, String second) {
        return new StringBuilder(capacity)
                .append(first)
                .append(second)
                .toString();
    }

    public static String concatThree(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity)
                .append(first)
                .append(second)
                .append(third)
                .toString();
    }

    /**
     * The k argument is turned into text through string conversion, so a null one appears as
     * "null".
     */
    public static String joinWithFragment(String prefix, k fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }
}
