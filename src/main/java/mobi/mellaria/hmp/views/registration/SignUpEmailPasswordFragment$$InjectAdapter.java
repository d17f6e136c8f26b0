/*
 * Dagger binding that builds a SignUpEmailPasswordFragment and fills its three client fields.
 * attach must run first: it asks the linker for bindings of the three client types and for
 * BaseFragment's members binding. getDependencies reports all four as members-injection
 * dependencies. get builds the fragment with its no-arg constructor and then calls injectMembers.
 * That method sets the client fields and then hands the object to the BaseFragment binding, so
 * superclass fields get filled as well.
 */
package mobi.mellaria.hmp.views.registration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

/**
 * Injects the members of SignUpEmailPasswordFragment.
 */
public final class SignUpEmailPasswordFragment$$InjectAdapter extends Binding<SignUpEmailPasswordFragment> implements Provider<SignUpEmailPasswordFragment>, MembersInjector<SignUpEmailPasswordFragment> {
	private Binding<AuthenticationClient> authenticationClient;
	private Binding<RegistrationClient> registrationClient;
	private Binding<DeviceClient> deviceClient;
	private Binding<BaseFragment> supertype;

	public SignUpEmailPasswordFragment$$InjectAdapter() {
		// First key is used to provide instances and the "members/" key for field injection; false
		// marks the binding as not a singleton.
		super("mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment", "members/mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment", false, SignUpEmailPasswordFragment.class);
	}

	@Override
	public void attach(Linker linker) {
		authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", SignUpEmailPasswordFragment.class, getClass().getClassLoader());
		registrationClient = (Binding<RegistrationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.registration.RegistrationClient", SignUpEmailPasswordFragment.class, getClass().getClassLoader());
		deviceClient = (Binding<DeviceClient>) linker.requestBinding("mobi.mellaria.hmp.ws.device.DeviceClient", SignUpEmailPasswordFragment.class, getClass().getClassLoader());
		// Requests BaseFragment through its "members/" key, so only its field injection is bound,
		// not its construction.
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseFragment", SignUpEmailPasswordFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(authenticationClient);
		injectMembersBindings.add(registrationClient);
		injectMembersBindings.add(deviceClient);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SignUpEmailPasswordFragment get() {
		SignUpEmailPasswordFragment result = new SignUpEmailPasswordFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SignUpEmailPasswordFragment object) {
		// Each client comes from its binding's get at the moment of injection, so these fields
		// must be protected or wider for this adapter to assign them.
		object.authenticationClient = authenticationClient.get();
		object.registrationClient = registrationClient.get();
		object.deviceClient = deviceClient.get();
		// Runs after the subclass fields are set, so BaseFragment's injected fields are filled
		// last.
		supertype.injectMembers(object);
	}

}
