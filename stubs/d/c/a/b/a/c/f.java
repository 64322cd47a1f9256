// Stand-in for the ad SDK's download library: the ad download model and its builder.
package d.c.a.b.a.c;

public class f extends c_2 {

    public static class b_2 {
        private final f model = new f();

        /** Download id. */
        public b_2 b(long id) {
            model.id = id;
            return this;
        }

        /** Extra JSON text. */
        public b_2 d(String extra) {
            model.extra = extra;
            return this;
        }

        /** Download URL. */
        public b_2 a(String url) {
            model.url = url;
            return this;
        }

        /** Package name. */
        public b_2 c(String packageName) {
            model.packageName = packageName;
            return this;
        }

        /** App name. */
        public b_2 b(String name) {
            model.name = name;
            return this;
        }

        /** Value sent back with every event of this download. */
        public b_2 a(long extValue) {
            model.extValue = extValue;
            return this;
        }

        public f a() {
            return model;
        }
    }
}
