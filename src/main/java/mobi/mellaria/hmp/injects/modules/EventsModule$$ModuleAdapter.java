/*
 * Registers EventsModule with the Dagger 1 object graph by creating the module and contributing
 * its single binding, for PassCodeReceivedEvent. The nested provider adapter hands every lookup of
 * that type back to the module's provide method, so it adds no logic of its own.
 */
package mobi.mellaria.hmp.injects.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent;

public final class EventsModule$$ModuleAdapter extends ModuleAdapter<EventsModule> {
  private static final String[] INJECTS = { };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public EventsModule$$ModuleAdapter() {
    super(EventsModule.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, true /*
        complete */, true /* library */);
  }

  @Override
  public EventsModule newModule() {
    return new EventsModule();
  }

  @Override
  public void getBindings(BindingsGroup map, EventsModule module) {
    // The key is the plain, fully qualified type name, so any unqualified injection point of
    // PassCodeReceivedEvent resolves to this adapter.
    map.contributeProvidesBinding("mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent", new ProvideRegisterPassCodeReceivedEventProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} for {@link mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent}.
   */
  public static final class ProvideRegisterPassCodeReceivedEventProvidesAdapter extends ProvidesBinding<PassCodeReceivedEvent> implements Provider<PassCodeReceivedEvent> {
    private final EventsModule module;

    public ProvideRegisterPassCodeReceivedEventProvidesAdapter(EventsModule module) {
      // The second argument, true, marks the binding as a singleton, matching @Singleton on the
      // module method, so the graph calls get() once and reuses that instance.
      super("mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent", true, "mobi.mellaria.hmp.injects.modules.EventsModule", "provideRegisterPassCodeReceivedEvent");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PassCodeReceivedEvent get() {
      // Delegates to the module, which reads the stored pass code only at this moment.
      return module.provideRegisterPassCodeReceivedEvent();
    }
  }
}
