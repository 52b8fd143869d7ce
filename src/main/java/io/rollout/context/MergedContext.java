/*
 * Layers a per-call context over a global one: a key resolves from the local context when that
 * yields non-null, otherwise from the global context.
 */
package io.rollout.context;

public class MergedContext implements Context {
    Context globalContext;
    Context localContext;

    public MergedContext(Context globalContext, Context localContext) {
        this.globalContext = globalContext;
        this.localContext = localContext;
    }

    @Override
    public Object get(String key) {
        Context context;
        // A null from the local context falls through, so the local context can never mask a
        // global key.
        if (localContext != null && localContext.get(key) != null) {
            context = localContext;
        } else if (globalContext != null) {
            context = globalContext;
        } else {
            return null;
        }

        return context.get(key);
    }
}
