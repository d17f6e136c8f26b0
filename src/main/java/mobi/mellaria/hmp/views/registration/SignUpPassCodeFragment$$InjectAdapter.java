/*
 * Supplies and injects SignUpPassCodeFragment for the Dagger object graph. attach asks the Linker
 * for the RegistrationClient and DeviceClient bindings and for the members binding of
 * BaseFragment, and getDependencies reports all three as member-injection dependencies. get builds
 * a new fragment and runs injectMembers, which fills the two client fields first and then lets the
 * BaseFragment binding inject the inherited members, so attach must have run before get or
 * injectMembers.
 */
package mobi.mellaria.hmp.views.registration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

public final class SignUpPassCodeFragment$$InjectAdapter extends Binding<SignUpPassCodeFragment> implements Provider<SignUpPassCodeFragment>, MembersInjector<SignUpPassCodeFragment> {
  private Binding<RegistrationClient> registrationClient;
  private Binding<DeviceClient> deviceClient;
  private Binding<BaseFragment> supertype;

  public SignUpPassCodeFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so every get call builds a new
    // fragment.
    super("mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment", "members/mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment", false, SignUpPassCodeFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    registrationClient = (Binding<RegistrationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.registration.RegistrationClient", SignUpPassCodeFragment.class, getClass().getClassLoader());
    deviceClient = (Binding<DeviceClient>) linker.requestBinding("mobi.mellaria.hmp.ws.device.DeviceClient", SignUpPassCodeFragment.class, getClass().getClassLoader());
    // The last two flags ask for a members-only binding of the superclass, so no provider for
    // BaseFragment itself is required.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseFragment", SignUpPassCodeFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(registrationClient);
    injectMembersBindings.add(deviceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignUpPassCodeFragment get() {
    SignUpPassCodeFragment result = new SignUpPassCodeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignUpPassCodeFragment object) {
    object.registrationClient = registrationClient.get();
    object.deviceClient = deviceClient.get();
    supertype.injectMembers(object);
  }

}
