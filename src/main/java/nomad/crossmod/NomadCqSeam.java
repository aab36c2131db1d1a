package nomad.crossmod;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * The one place this mod touches Captain's Quarters' API. It binds the API by name, so it
 * works without CQ present, and answers every question through a null-safe handle (a missing
 * class or method answers false, never an error).
 */
public final class NomadCqSeam {

	private static final String API = "cq.api.CaptainsQuartersAPI";

	/**
	 * Static fields initialize in declaration order, and method/getter read CQ. CQ must therefore
	 * stay above the handles, or every handle would be built while CQ is still null.
	 */
	private static final Class<?> CQ = find();
	private static final MethodHandle CONTRACT_VERSION = getter("CONTRACT_VERSION");
	private static final MethodHandle IS_AVAILABLE = method("isAvailable");
	private static final MethodHandle IS_KNOWN_FURNISHING = method("isKnownFurnishing", String.class);
	private static final MethodHandle IS_OWNED = method("isOwned", String.class);
	private static final MethodHandle GRANT = method("grant", String.class);

	private NomadCqSeam() {}

	public static boolean isInstalled() {
		return CQ != null;
	}

	/** True when CQ is present but its API is not the shape this mod expects (version mismatch). */
	public static boolean isBroken() {
		// GRANT and CONTRACT_VERSION are not checked, so a missing grant or version field alone
		// does not count as broken.
		return CQ != null && (IS_AVAILABLE == null || IS_OWNED == null || IS_KNOWN_FURNISHING == null);
	}

	public static int contractVersion() {
		if (CONTRACT_VERSION == null) return 0;
		try {
			return (int) CONTRACT_VERSION.invoke();
		} catch (Throwable t) {
			return 0;
		}
	}

	public static boolean isAvailable() {
		return ask(IS_AVAILABLE);
	}

	public static boolean isKnownFurnishing(String id) {
		return ask(IS_KNOWN_FURNISHING, id);
	}

	public static boolean isOwned(String id) {
		return ask(IS_OWNED, id);
	}

	public static boolean grant(String id) {
		return ask(GRANT, id);
	}

	private static Class<?> find() {
		try {
			return Class.forName(API);
		} catch (Throwable t) {
			return null;
		}
	}

	private static MethodHandle method(String name, Class<?>... params) {
		if (CQ == null) return null;
		try {
			// Only a public static method returning boolean with exactly these parameter types
			// matches. Any other signature leaves the handle null.
			return MethodHandles.publicLookup()
					.findStatic(CQ, name, MethodType.methodType(boolean.class, params));
		} catch (Throwable t) {
			return null;
		}
	}

	private static MethodHandle getter(String name) {
		if (CQ == null) return null;
		try {
			// This needs a public static int field. A different type or name leaves the handle
			// null, and contractVersion then reads 0.
			return MethodHandles.publicLookup().findStaticGetter(CQ, name, int.class);
		} catch (Throwable t) {
			return null;
		}
	}

	private static boolean ask(MethodHandle probe, Object... args) {
		if (probe == null) return false;
		try {
			// Any failure answers false, including a wrong argument count or type, or an exception
			// thrown inside CQ.
			return (Boolean) probe.invokeWithArguments(args);
		} catch (Throwable t) {
			return false;
		}
	}
}
