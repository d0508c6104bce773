/*
 * processRegistrar builds a new list in the registrar's order. For each named component it
 * substitutes a copy whose factory calls createTraced, which pushes a trace named after the
 * component, delegates to the original factory, then pops the trace. Components without a name are
 * added as they are.
 */
package app.tracing;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;

/**
 * Wraps the factory of every named component so that its creation is traced.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    private static Object createTraced(String name, Component component, ComponentContainer container) {
        // popTrace runs in finally, so the trace stack stays balanced even when the original
        // factory throws.
        try {
            FirebaseTrace.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        List list = new ArrayList();
        for (Component c : componentRegistrar.getComponents()) {
            String name = c.getName();
            if (name != null) {
                // A lambda may capture only effectively final locals, and c is reassigned below,
                // so this copy keeps the unwrapped factory for createTraced to call.
                final Component original = c;
                c = original.withFactory(
                        container -> TracingComponentRegistrar.createTraced(name, original, container)
                );
            }
            list.add(c);
        }
        return list;
    }
}
