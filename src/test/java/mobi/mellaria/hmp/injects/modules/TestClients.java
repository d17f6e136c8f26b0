/*
 * Builds clients from new ClientModule instances, one per call, so no client is shared between
 * calls. device chains the authentication providers into provideDeviceClient the way the module's
 * graph would inject them.
 */
package mobi.mellaria.hmp.injects.modules;

import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

/** Clients as ClientModule provides them, for test set-ups outside this package. */
public class TestClients {

    public static RegistrationClient registration() {
        return new ClientModule().provideRegistrationClient();
    }

    public static DeviceClient device() {
        ClientModule module = new ClientModule();
        return module.provideDeviceClient(module.provideAuthenticationClient(module.provideAuthenticationClientMellaRia()));
    }
}
