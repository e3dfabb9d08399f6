package com.calneria.nordarix.data;

import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A contract's view interface for the repository tests: it records every call the presenter makes
 * on it (method name and arguments), and waits on the main looper for the presenter's answers.
 */
public final class FakeView implements InvocationHandler {

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    /** A view of this interface whose calls land in rec. */
    public static <T> T of(Class<T> view, FakeView rec) {
        return view.cast(Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[]{view}, rec));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "FakeView";
        }
        calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }

    /** The arguments of each call to this method so far. */
    public List<Object[]> all(String method) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] c : calls) if (c[0].equals(method)) out.add((Object[]) c[1]);
        return out;
    }

    /** Waits (running the main looper) for the n-th call to this method and gives its arguments. */
    public Object[] await(String method, int n) {
        if (!TestAccounts.waitFor(() -> all(method).size() >= n)) {
            List<String> seen = new ArrayList<>();
            for (Object[] c : calls) seen.add((String) c[0]);
            throw new AssertionError("no call " + n + " of " + method + "; calls: " + seen);
        }
        return all(method).get(n - 1);
    }

    /** Points the app's clients at another host; TestServer.start() points them back at the stub server. */
    public static void pointAppAt(String baseUrl) throws ReflectiveOperationException {
        Method point = TestServer.class.getDeclaredMethod("point", String.class);
        point.setAccessible(true);
        point.invoke(null, baseUrl);
    }

    /** The first argument of the first call to this method, once made. */
    public Object first(String method) {
        return await(method, 1)[0];
    }
}
