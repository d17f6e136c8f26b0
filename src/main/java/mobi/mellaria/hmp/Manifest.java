package mobi.mellaria.hmp;

public final class Manifest {
	public static final class permission {
        /**
         * Permission name kept as a constant so code doesn't repeat the string.
         */
        public static final String C2D_MESSAGE = "mobi.mellaria.hmp.permission.C2D_MESSAGE";
	}
}
