/*
 * Carries a stars count and a badges count exactly as given; no range or sign checks apply.
 */
package mobi.mellaria.hmp.sync.user.events;

public class UserHmpNetworkUpdateEvent {

	private int stars;
	private int badges;

	public UserHmpNetworkUpdateEvent(int stars, int badges) {
		this.stars = stars;
		this.badges = badges;
	}

	public int getStars() {
		return stars;
	}

	public int getBadges() {
		return badges;
	}


}
