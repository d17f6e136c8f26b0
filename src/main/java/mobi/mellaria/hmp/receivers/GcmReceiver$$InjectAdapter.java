package mobi.mellaria.hmp.receivers;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseReceiver;
import mobi.mellaria.hmp.ws.device.DeviceClient;

/**
 * A binding representing a class and its dependencies.
 */
public final class GcmReceiver$$InjectAdapter extends Binding<GcmReceiver>
        implements Provider<GcmReceiver>, MembersInjector<GcmReceiver> {
    private Binding<DeviceClient> deviceClient;
    private Binding<BaseReceiver> supertype;

    /**
     * The first key provides instances and the second injects members; false marks the binding as
     * not a singleton.
     */
    public GcmReceiver$$InjectAdapter() {
        super("mobi.mellaria.hmp.receivers.GcmReceiver", "members/mobi.mellaria.hmp.receivers.GcmReceiver", false,
                GcmReceiver.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according to their dependency
     * graph.
     */
    @Override
    public void attach(Linker linker) {
        deviceClient = (Binding<DeviceClient>) linker.requestBinding("mobi.mellaria.hmp.ws.device.DeviceClient", GcmReceiver.class,
                getClass().getClassLoader());
        // Covers BaseReceiver's own injected fields. The flags mean BaseReceiver need not have any
        // @Inject members, and it is resolved as a library binding.
        supertype = (Binding<BaseReceiver>)
                linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseReceiver", GcmReceiver.class, getClass().getClassLoader(),
                        false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(deviceClient);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully injected instance.
     */
    @Override
    public GcmReceiver get() {
        // Uses the no-arg constructor; the instance is complete only after injectMembers runs.
        GcmReceiver result = new GcmReceiver();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields annotated with {@code @Inject} in {@code object} and its supertypes.
     */
    @Override
    public void injectMembers(GcmReceiver object) {
        // Requires attach to have run first, or both bindings are still null.
        object.deviceClient = deviceClient.get();
        supertype.injectMembers(object);
    }
}
