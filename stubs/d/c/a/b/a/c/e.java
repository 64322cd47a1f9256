// Stand-in for the ad SDK's download library: the event labels of a download click and its builder.
package d.c.a.b.a.c;

public class e {
    public String clickButtonLabel;
    public String clickStartLabel;
    public String clickPauseLabel;
    public String clickContinueLabel;
    public String clickInstallLabel;
    public String clickOpenLabel;
    public String downloadFailedLabel;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;

    public static class b_2 {
        private final e config = new e();

        public b_2 a(String label) {
            config.clickButtonLabel = label;
            return this;
        }

        public b_2 e(String label) {
            config.clickStartLabel = label;
            return this;
        }

        public b_2 d(String label) {
            config.clickPauseLabel = label;
            return this;
        }

        public b_2 b(String label) {
            config.clickContinueLabel = label;
            return this;
        }

        public b_2 c(String label) {
            config.clickInstallLabel = label;
            return this;
        }

        public b_2 g(String label) {
            config.clickOpenLabel = label;
            return this;
        }

        public b_2 f(String label) {
            config.downloadFailedLabel = label;
            return this;
        }

        public b_2 a(boolean value) {
            config.flagA = value;
            return this;
        }

        public b_2 b(boolean value) {
            config.flagB = value;
            return this;
        }

        public b_2 c(boolean value) {
            config.flagC = value;
            return this;
        }

        public e a() {
            return config;
        }
    }
}
