package mobi.mellaria.hmp.views.guest.events;

public class GuestHotelReloadPageEvent {
}
