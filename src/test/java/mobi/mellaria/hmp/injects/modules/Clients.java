package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

/** The app's clients as ClientModule provides them, for tests outside this package. */
public class Clients {

    public final RegistrationClient registration;
    public final DeviceClient device;

    public Clients(Context context) {
        ClientModule.context = context;
        ClientModule module = new ClientModule();
        registration = module.provideRegistrationClient();
        device = module.provideDeviceClient(module.provideAuthenticationClient(module.provideAuthenticationClientMellaRia()));
    }
}
