/*
 * Reaches campaign UI internals through reflection, making every reflective call via method
 * handles bound once in the static initializer. Lookups walk a class and its superclasses by name,
 * and for methods by parameter count, then make the match accessible and cache it: the core field
 * and the children accessor each in one class-keyed slot, other methods in a map keyed by class
 * name, method name and arity. getCore and getHostCore find the active core panel, childrenList
 * and hoistToTop inspect and reorder its children, and the tab helpers read or set the intel tab
 * index.
 */
package nomad.topbar;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NomadCoreReflect {

    /**
     * Handles whose receiver types are the resolved Field, Method and Modifier classes, so each
     * call passes and returns plain Objects that callers cast.
     */
    private static final MethodHandle GET_DECLARED_FIELDS;
    private static final MethodHandle FIELD_GET_NAME;
    private static final MethodHandle FIELD_SET_ACCESSIBLE;
    private static final MethodHandle FIELD_GET;
    private static final MethodHandle FIELD_GET_MODIFIERS;
    private static final MethodHandle GET_DECLARED_METHODS;
    private static final MethodHandle METHOD_GET_NAME;
    private static final MethodHandle METHOD_GET_PARAM_COUNT;
    private static final MethodHandle METHOD_GET_PARAM_TYPES;
    private static final MethodHandle METHOD_SET_ACCESSIBLE;
    private static final MethodHandle METHOD_INVOKE;
    private static final MethodHandle MODIFIER_IS_STATIC;

    // Reflection types are resolved by name and only used through method handles,
    // so this class never references java.lang.reflect directly.
    static {
        try {
            MethodHandles.Lookup lk = MethodHandles.lookup();
            // Classes are loaded from the system class loader without being initialised (the false
            // flag), and array types use the JVM descriptor form, so [Ljava.lang.reflect.Field;
            // names Field[].
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class<?> Field = Class.forName("java.lang.reflect.Field", false, cl);
            Class<?> FieldArr = Class.forName("[Ljava.lang.reflect.Field;", false, cl);
            Class<?> Method = Class.forName("java.lang.reflect.Method", false, cl);
            Class<?> MethodArr = Class.forName("[Ljava.lang.reflect.Method;", false, cl);
            Class<?> Modifier = Class.forName("java.lang.reflect.Modifier", false, cl);

            GET_DECLARED_FIELDS = lk.findVirtual(Class.class, "getDeclaredFields",
                    MethodType.methodType(FieldArr));
            FIELD_GET_NAME = lk.findVirtual(Field, "getName", MethodType.methodType(String.class));
            FIELD_SET_ACCESSIBLE = lk.findVirtual(Field, "setAccessible",
                    MethodType.methodType(void.class, boolean.class));
            FIELD_GET = lk.findVirtual(Field, "get",
                    MethodType.methodType(Object.class, Object.class));
            FIELD_GET_MODIFIERS = lk.findVirtual(Field, "getModifiers",
                    MethodType.methodType(int.class));

            GET_DECLARED_METHODS = lk.findVirtual(Class.class, "getDeclaredMethods",
                    MethodType.methodType(MethodArr));
            METHOD_GET_NAME = lk.findVirtual(Method, "getName", MethodType.methodType(String.class));
            METHOD_GET_PARAM_COUNT = lk.findVirtual(Method, "getParameterCount",
                    MethodType.methodType(int.class));
            METHOD_GET_PARAM_TYPES = lk.findVirtual(Method, "getParameterTypes",
                    MethodType.methodType(Class[].class));
            METHOD_SET_ACCESSIBLE = lk.findVirtual(Method, "setAccessible",
                    MethodType.methodType(void.class, boolean.class));
            METHOD_INVOKE = lk.findVirtual(Method, "invoke",
                    MethodType.methodType(Object.class, Object.class, Object[].class));

            MODIFIER_IS_STATIC = lk.findStatic(Modifier, "isStatic",
                    MethodType.methodType(boolean.class, int.class));
        } catch (Throwable t) {
            throw new RuntimeException("nomad: core-tab reflection bootstrap failed", t);
        }
    }

    private NomadCoreReflect() {}

    /**
     * Single-entry caches that are valid only while the queried class is the same Class object
     * stored beside them; a lookup for another class replaces the entry.
     */
    private static Object coreField;
    private static Class<?> coreFieldClass;
    private static Object childrenMethod;
    private static Class<?> childrenClass;

    static UIPanelAPI getCore() throws Exception {
        SectorAPI sector = Global.getSector();
        if (sector == null) return null;
        CampaignUIAPI ui = sector.getCampaignUI();
        if (ui == null) return null;

        // coreFieldFor throws if no field named core exists anywhere in the UI's class chain,
        // while a null value in that field yields a null panel rather than an error.
        Object field = coreFieldFor(ui.getClass());
        Object result;
        try {
            result = FIELD_GET.invoke(field, ui);
        } catch (Throwable t) {
            throw asException(t);
        }
        return result == null ? null : (UIPanelAPI) result;
    }

    static UIPanelAPI getHostCore() throws Exception {
        SectorAPI sector = Global.getSector();
        if (sector == null) return null;
        CampaignUIAPI ui = sector.getCampaignUI();
        if (ui == null) return null;

        // An open encounter dialog takes priority: if the UI has getEncounterDialog and the
        // dialog's getCoreUI is a panel, that panel is returned; a missing method, a null or a
        // non-panel result falls back to getCore.
        Object dialog = invokeNoArgOrNull("getEncounterDialog", ui);
        if (dialog != null) {
            Object encounterCore = invokeNoArgOrNull("getCoreUI", dialog);
            if (encounterCore instanceof UIPanelAPI) return (UIPanelAPI) encounterCore;
        }
        return getCore();
    }

    static boolean isChild(UIPanelAPI panel, UIComponentAPI candidate) throws Exception {
        if (panel == null || candidate == null) return false;
        // Comparison is by identity, so only that exact component instance counts as a child,
        // whatever equals would say.
        for (Object o : childrenList(panel)) {
            if (o == candidate) return true;
        }
        return false;
    }

    static List<?> childrenList(UIPanelAPI panel) throws Exception {
        if (panel == null) return Collections.emptyList();
        // getChildrenNonCopy is preferred and getChildrenCopy is the fallback; either way the list
        // is whatever the accessor returns, and no copy is made here.
        Object method = childrenMethodFor(panel.getClass());
        Object result;
        try {
            result = METHOD_INVOKE.invoke(method, panel, new Object[0]);
        } catch (Throwable t) {
            throw asException(t);
        }
        // A null or non-List result is reported as NoSuchMethodException, the same failure type as
        // a missing accessor.
        if (!(result instanceof List)) {
            throw new NoSuchMethodException("nomad: children accessor returned "
                    + (result == null ? "null" : result.getClass().getName()) + ", not a List");
        }
        return (List<?>) result;
    }

    static Object getCurrentTab(UIPanelAPI panel) throws Exception {
        if (panel == null) return null;
        // Unlike the probes in getHostCore, a panel with no getCurrentTab method makes this call
        // throw.
        return invokeNoArg("getCurrentTab", panel);
    }

    static boolean hasMethodNamed(Class<?> cls, String methodName) throws Exception {
        // Any arity matches here, and the outcome, found or not, is cached per class name and
        // method name, so each class is scanned at most once for a given name.
        final String cacheKey = cls.getName() + "#name#" + methodName;
        Boolean cached = NAME_CACHE.get(cacheKey);
        if (cached != null) return cached;

        boolean found = false;
        try {
            Class<?> c = cls;
            // Reading declared methods level by level up the superclass chain also finds private
            // and inherited methods.
            while (c != null && !found) {
                Object[] arr = (Object[]) GET_DECLARED_METHODS.invoke(c);
                for (Object m : arr) {
                    if (methodName.equals(METHOD_GET_NAME.invoke(m))) {
                        found = true;
                        break;
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Throwable t) {
            throw asException(t);
        }
        NAME_CACHE.put(cacheKey, found);
        return found;
    }

    static UIComponentAPI findChildWithMethod(UIPanelAPI panel, String methodName) throws Exception {
        if (panel == null) return null;
        // Returns the first child in list order whose class has any method of that name, skipping
        // children that are not UIComponentAPI; for children [label, button] where only button's
        // class declares it, button is returned.
        for (Object o : childrenList(panel)) {
            if (!(o instanceof UIComponentAPI)) continue;
            if (hasMethodNamed(o.getClass(), methodName)) return (UIComponentAPI) o;
        }
        return null;
    }

    static Object invokeNoArg(String methodName, Object target) throws Exception {
        if (target == null) return null;
        // Matching uses only name and parameter count, so among overloads of the same arity,
        // whichever one findMethod reaches first is used.
        Object m = findMethodCached(target.getClass(), methodName, 0);
        if (m == null) throw new NoSuchMethodException("nomad: no " + methodName + "() on "
                + target.getClass().getName());
        try {
            return METHOD_INVOKE.invoke(m, target, new Object[0]);
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    static Object invokeOneArg(String methodName, Object target, Object arg) throws Exception {
        if (target == null) return null;
        Object m = findMethodCached(target.getClass(), methodName, 1);
        if (m == null) throw new NoSuchMethodException("nomad: no " + methodName + "(x) on "
                + target.getClass().getName());
        try {
            return METHOD_INVOKE.invoke(m, target, new Object[] { arg });
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    static Object invokeTwoArg(String methodName, Object target, Object arg1, Object arg2) throws Exception {
        if (target == null) return null;
        Object m = findMethodCached(target.getClass(), methodName, 2);
        if (m == null) throw new NoSuchMethodException("nomad: no " + methodName + "(x, y) on "
                + target.getClass().getName());
        try {
            return METHOD_INVOKE.invoke(m, target, new Object[] { arg1, arg2 });
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    /**
     * The code treats the last child as the top one. For children [a, b, c], hoisting c returns
     * true at once, and hoisting a calls ensureCompRendersAbove(a, c) and then setNeedToCopy(true)
     * on the parent. A component that is not a child, or a parent with no children, returns false.
     */
    static boolean hoistToTop(UIPanelAPI parent, UIComponentAPI panel) throws Exception {
        if (parent == null || panel == null) return false;
        List<?> siblings = childrenList(parent);
        int n = siblings.size();
        if (n == 0) return false;
        if (siblings.get(n - 1) == panel) return true;
        // Membership is checked by identity first, so a component outside the parent is never
        // passed to ensureCompRendersAbove.
        if (indexOfIdentity(siblings, panel) < 0) return false;
        invokeTwoArg("ensureCompRendersAbove", parent, panel, siblings.get(n - 1));
        invokeOneArg("setNeedToCopy", parent, Boolean.TRUE);
        return true;
    }

    private static int indexOfIdentity(List<?> list, Object target) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (list.get(i) == target) return i;
        }
        return -1;
    }

    /**
     * Unlike invokeNoArg, a missing method yields null; an exception thrown by the method itself
     * still propagates through asException.
     */
    private static Object invokeNoArgOrNull(String methodName, Object target) throws Exception {
        if (target == null) return null;
        Object m = findMethodCached(target.getClass(), methodName, 0);
        if (m == null) return null;
        try {
            return METHOD_INVOKE.invoke(m, target, new Object[0]);
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    static Object intelTabData() throws Exception {
        // The engine class is loaded by name once and kept in a static field; getInstance is
        // static, so it is invoked with a null target.
        if (campaignEngineClass == null) {
            campaignEngineClass = Class.forName("com.fs.starfarer.campaign.CampaignEngine");
        }
        Object getInstance = findMethodCached(campaignEngineClass, "getInstance", 0);
        if (getInstance == null) {
            throw new NoSuchMethodException("nomad: CampaignEngine.getInstance() not found");
        }
        Object engine;
        try {
            engine = METHOD_INVOKE.invoke(getInstance, (Object) null, new Object[0]);
        } catch (Throwable t) {
            throw asException(t);
        }
        // A null at any step (engine, UI data, intel data) returns null, which the tab helpers
        // treat as no tab data.
        if (engine == null) return null;
        Object uiData = invokeNoArg("getUIData", engine);
        if (uiData == null) return null;
        return invokeNoArg("getIntelData", uiData);
    }

    static int getSelectedTabIndex() throws Exception {
        Object tabData = intelTabData();
        if (tabData == null) return -1;
        Object result = invokeNoArg("getSelectedTabIndex", tabData);
        // Both missing tab data and a non-Integer result map to -1.
        return (result instanceof Integer) ? (Integer) result : -1;
    }

    static void setSelectedTabIndex(int index) throws Exception {
        Object tabData = intelTabData();
        if (tabData == null) return;
        // The int is boxed for the argument array and unboxed by Method.invoke for the parameter;
        // with no tab data nothing is set and no error is raised.
        invokeOneArg("setSelectedTabIndex", tabData, index);
    }

    private static Object coreFieldFor(Class<?> cls) throws Exception {
        // A hit requires the same Class object; a UI of another class triggers a new search
        // through the chain and replaces the cached pair.
        if (coreField != null && coreFieldClass == cls) return coreField;
        Object f = findField(cls, "core");
        if (f == null) {
            throw new NoSuchFieldException("nomad: campaign 'core' field not found on " + cls.getName());
        }
        coreField = f;
        coreFieldClass = cls;
        return f;
    }

    private static Object childrenMethodFor(Class<?> cls) throws Exception {
        if (childrenMethod != null && childrenClass == cls) return childrenMethod;
        // Both accessors are looked up as no-argument methods, and the copy variant is tried only
        // when the non-copy one is absent everywhere in the chain.
        Object m = findMethod(cls, "getChildrenNonCopy");
        if (m == null) m = findMethod(cls, "getChildrenCopy");
        if (m == null) {
            throw new NoSuchMethodException("nomad: no children accessor on " + cls.getName());
        }
        childrenMethod = m;
        childrenClass = cls;
        return m;
    }

    /**
     * The first field with that name, nearest the concrete class, wins and is made accessible
     * before it is returned, so FIELD_GET can read it directly; null means no match anywhere.
     */
    private static Object findField(Class<?> cls, String name) throws Exception {
        try {
            Class<?> c = cls;
            while (c != null) {
                Object[] arr = (Object[]) GET_DECLARED_FIELDS.invoke(c);
                for (Object f : arr) {
                    if (name.equals(FIELD_GET_NAME.invoke(f))) {
                        FIELD_SET_ACCESSIBLE.invoke(f, true);
                        return f;
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Throwable t) {
            throw asException(t);
        }
        return null;
    }

    private static Object findMethod(Class<?> cls, String name) throws Exception {
        return findMethod(cls, name, 0);
    }

    /**
     * Stops at the first method nearest the concrete class whose name and exact parameter count
     * match, and makes it accessible before returning; null means no match up to the top of the
     * chain.
     */
    private static Object findMethod(Class<?> cls, String name, int paramCount) throws Exception {
        try {
            Class<?> c = cls;
            while (c != null) {
                Object[] arr = (Object[]) GET_DECLARED_METHODS.invoke(c);
                for (Object m : arr) {
                    if (name.equals(METHOD_GET_NAME.invoke(m))
                            && ((int) METHOD_GET_PARAM_COUNT.invoke(m)) == paramCount) {
                        METHOD_SET_ACCESSIBLE.invoke(m, true);
                        return m;
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Throwable t) {
            throw asException(t);
        }
        return null;
    }

    /**
     * Marks a cached miss, because HashMap.get returns null for both a stored null and an absent
     * key; storing this object lets failed lookups be cached too.
     */
    private static final Object METHOD_ABSENT = new Object();
    private static final Map<String, Object> METHOD_CACHE = new HashMap<>();
    private static final Map<String, Boolean> NAME_CACHE = new HashMap<>();

    /**
     * The key joins class name, method name and arity, so getUIData with no parameters on a class
     * X is stored under X#getUIData#0.
     */
    private static Object findMethodCached(Class<?> cls, String name, int paramCount) throws Exception {
        final String cacheKey = cls.getName() + "#" + name + "#" + paramCount;
        Object cached = METHOD_CACHE.get(cacheKey);
        if (cached == METHOD_ABSENT) return null;
        if (cached != null) return cached;
        Object m = findMethod(cls, name, paramCount);
        METHOD_CACHE.put(cacheKey, m == null ? METHOD_ABSENT : m);
        return m;
    }

    private static Class<?> campaignEngineClass;

    /**
     * The returned Object is the Method itself, or null when no method with that name and arity
     * exists in the chain; the result feeds paramTypes and invokeMethod.
     */
    public static Object methodNamed(Class<?> cls, String name, int paramCount) throws Exception {
        return findMethodCached(cls, name, paramCount);
    }

    /**
     * The handle is typed on Method, so any other object fails with a ClassCastException, which is
     * passed on unchanged as an Exception.
     */
    public static Class<?>[] paramTypes(Object method) throws Exception {
        try {
            return (Class<?>[]) METHOD_GET_PARAM_TYPES.invoke(method);
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    /**
     * The varargs array becomes the Object[] argument of Method.invoke; for a static method the
     * target may be null.
     */
    public static Object invokeMethod(Object method, Object target, Object... args) throws Exception {
        try {
            return METHOD_INVOKE.invoke(method, target, args);
        } catch (Throwable t) {
            throw asException(t);
        }
    }

    /**
     * Wraps the handle as an instance of the given single-method interface; asSubclass only
     * supplies the Object-bounded Class the signature needs, and a class that is not an interface
     * is rejected by asInterfaceInstance.
     */
    static Object samProxy(Class<?> sam, MethodHandle impl) {
        return MethodHandleProxies.asInterfaceInstance(sam.asSubclass(Object.class), impl);
    }

    /**
     * Collects the value of every non-static field currently holding an Integer, walking from the
     * concrete class up to but not including Object, with subclass fields before superclass ones;
     * primitive int fields count because Field.get boxes them.
     */
    static List<Integer> instanceIntFieldValues(Object target) throws Exception {
        List<Integer> out = new ArrayList<>();
        if (target == null) return out;
        try {
            Class<?> c = target.getClass();
            while (c != null && c != Object.class) {
                Object[] arr = (Object[]) GET_DECLARED_FIELDS.invoke(c);
                for (Object f : arr) {
                    int mods = (int) FIELD_GET_MODIFIERS.invoke(f);
                    if ((boolean) MODIFIER_IS_STATIC.invoke(mods)) continue;
                    FIELD_SET_ACCESSIBLE.invoke(f, true);
                    Object v = FIELD_GET.invoke(f, target);
                    if (v instanceof Integer) out.add((Integer) v);
                }
                c = c.getSuperclass();
            }
        } catch (Throwable t) {
            throw asException(t);
        }
        return out;
    }

    /**
     * Returns the value of the first non-static field, searching the subclass first, whose current
     * value is an instance of type; a null value never matches, since isInstance(null) is false.
     */
    static Object firstFieldValueOfType(Object target, Class<?> type) throws Exception {
        if (target == null || type == null) return null;
        try {
            Class<?> c = target.getClass();
            while (c != null && c != Object.class) {
                Object[] arr = (Object[]) GET_DECLARED_FIELDS.invoke(c);
                for (Object f : arr) {
                    int mods = (int) FIELD_GET_MODIFIERS.invoke(f);
                    if ((boolean) MODIFIER_IS_STATIC.invoke(mods)) continue;
                    FIELD_SET_ACCESSIBLE.invoke(f, true);
                    Object v = FIELD_GET.invoke(f, target);
                    if (type.isInstance(v)) return v;
                }
                c = c.getSuperclass();
            }
        } catch (Throwable t) {
            throw asException(t);
        }
        return null;
    }

    /**
     * Checked and runtime exceptions pass through unchanged, while Errors and other Throwables are
     * wrapped in RuntimeException, so every method here can declare only throws Exception.
     */
    private static Exception asException(Throwable t) {
        return (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
    }
}
