/*
 * Turns a string embedded in the class into an array of colors: StringCrypto.decryptText yields
 * text that is read as back-to-back six-character RGB hex codes, each parsed into an opaque color.
 * Every call repeats the decryption and parsing, and ColorRotator then groups the result in fours.
 */
package com.privetra.days.palette;

import android.graphics.Color;

import com.privetra.common.util.StringCrypto;

/**
 * 取出色板
 */
public class PaletteLoader {

    /**
     * 取回色板
     */
    public static int[] loadPalette() {
        // Passed whole to StringCrypto.decryptText; the newline characters inside the literal are
        // part of the value it receives.
        String defValue =
                "wh2Lq+0fqqMDkhzqRnhOyLXChiTzN9KCo2L0P10OOYvjAgqPVKvBqwPCqC2E8yAdowz00p9kzxuN\n" +
                "nF4HHdoNjW9FfuwqXrJYXPMCOmxot7UYYd1H1YzgT9PQDcSOrlcBuQeFBPwzMTt9fC6KRJW0f/iG\n" +
                "qS+ijwkHF/YGORYvVxFfvisQRQwkkCdxiezun4Ix/iAMMRUEIRWqQ0u4b5iTnU1Ym+JJktRBFOWt\n" +
                "ej4gk0GPED9cVQEcViw0XChuaMPTJ98jeWI5vpK7E/52eX/SuHHOj39nBmUSwcz2l013ML6mlznN\n" +
                "TcRnMGEAUT5c+tEPhnBLv5t3kKvISx1uuIh5wLeVDnxyecy22dk4MHBoXp0C03mMxmkts3BPJaeH\n" +
                "qhqCYDOik4cXcam/yB59v6y0H+i+niD/8rQkIhKmaUfJOXGSlCtr2huzxEWxVYi7zWLBv7e7Lzr+\n" +
                "AIqXKL5Jwt/BMG9i8xRxcBIaiLPK19aaBNpvNYEKmK4uKqtUhssoizAhQYopExXVUrJxAL3WUuKH\n" +
                "eBdxSf4bVl8p/IpaGCNLcemmbYl9aKoIyCg/9AY0dBswJznKvE34FMsDhvwCdFpsQLu7dAvxdX2B\n" +
                "tNgqi48KMavu+F82dpzGjDqogIuRtEuZEqe7FIpmJWebzYWzI77BAEjrRuzJOcnFAnmvzUWvYvm+\n" +
                "jOH+Q3Inv7fSGGaZ/hdUGzGAtg3H6pBll5FDMuLi45LhG6qdhwRuuFKmn6kEUoKjZUnM6vgLRCTy\n" +
                "2W7p1/cClcBlzLs+tpyBb0ZcPFk0yWIvw0fsJZ9orflWeN5RidkIuhv//oM47WwSWwtg+CFwVXkc\n" +
                "Eg8CnCFPC22WwDkD3+TPXmQ1GjiTfPPCiBya0OZd3AEciXUAwyPeoIS26O3hzEFPZU1BVRgOnXt3\n" +
                "4hn5yg9fVDeYnnd6gfQeul9OnaKbn5WFS4eAy5tRrBP6z+Ok9Lr7iaHgSB2ngJENHan2J+p7gOo9\n" +
                "4WTywr9r/5PVafb7MPAcM1CLmbqfGRKcodBOv4d9vlPpVDcCEDPJBRbwTVc/7KyihAi/OJ+OB8ng\n" +
                "sxB6Ikkqq+HZRYE1Yftiwgkj/+Lvdvxvd4WuQ3itK5BRI6zibXo12DBgAGajA0enxa8wPSwDUkOK\n" +
                "teTBtf2F6W4TeApFvpH2qxPsNAvbKA3j3OqwlQc+p+ZggxroIMMyg86LyM4+BBHs9pbIr1P6VVxh\n" +
                "OALywFp+rQGzoFY41Og7bKA58cvkZyP3TTMzxHaHy4rakKwhLPiSR0/zgORagMe8zgWGHpUSRSIy\n" +
                "vzt+eNs/uP1+aBFdGwLO5+bYu9OTSxRUF7lO/h/P6jhdo6/IGZwYHP5ZW3LQ08+hmHX2dMmoggTC\n" +
                "ITymp/XkNx07Ccr3PnKusTQfy9zaQ7XqniI6GIi9TmfMH+AfwNGTvyoI9FMWhJtaDmbJ3xLgF5p5\n" +
                "GntubElMWEMXiKrcqVVA4aRe33sguGk6pH3/lP7SIZNcmHx92IDYc7f4LkJW5gD3OSpqhRhRY49c\n" +
                "XBTnAMl+NQLAN5au/+Lvdvxvd4WuQ3itK5BRI2I40HBsQph3DW7XsoKxOF7MeklG76bcZUFBeYRq\n" +
                "ySspPdMxBYvmh0q0xHIP+uovHFav4B33WAbs9mQfveKtDv4pfuLlsTH2wlEy8Rro6MX64sD7WzFG\n" +
                "zJk5DYJCg4Xphfb8dCTiyxazcM7KCtqcs7TZT9FEkWbfvlDvlOq4VEvw+rXn7mHLhiDd8SiHVy8c\n" +
                "C/xFzEvn3s1Yba24VqMzGJnawGYRBnKg/vqW7bUCSQgCVHZK2VR959ykknkQiWBABGf4zng+URLy\n" +
                "TBmLN1/ddx8xoF7k9RTI26C3S/TO1s+A2horFSZpYAaC6qPAwD+BOGG8vfBlVRhooqhABDvDFsMj\n" +
                "shm2bIYbN8Tfh7X0u3fJ8/dcG1qWviUJfjIl6rT8bkog1iwjC7kepA1anyyZxt/2CitqcEcLKh+w\n" +
                "gcz0qmyosgA7ajargXTRbm8mloFrt1TIl5GAZKXTgngV2x3pC8GvO53scgAflia2Dt9GyetxUJI4\n" +
                "SMSI5bwwzN19Yxj5b56iWtaBgKZXrYxft7grbNO7yH8J7eDJ5THC2XQSGyBtUubeFtT23isR2zJk\n" +
                "IDY878ZcdzgV++piheTKXtzbB+Qz7/aa/G6Iw+Qpi9+SzyPX+NRwPmJ3jvegPF7xwXU2nWVjPj0f\n" +
                "Xv4LJ71GR2m9D/rjHz4x34A6ejHTip5Wh3KMrywY0EWYZwJyKSbzgbD1xwYY7g6muwlJTO6LrVl7\n" +
                "/Q6YwLATZ0X+hYmRp39jSfOtrJ/pxDvh2T10InlG4jzA6GbG8TJgayqmmPCRk8Vc54ttWlKS0bCe\n" +
                "rkYsMjSKtOV5Rn2P+/LW7LoT8sJw4biS9zBWGsuliTDW/5RTw9JDXFrdOShOAA/I5MJTx4PX+TLo\n" +
                "z3KHqA7SFvDEXbnpuL4BzA==";
        // Holds the decrypted output, which must consist of hex digits in runs of six.
        String encrypted = StringCrypto.decryptText(defValue);
        // Integer division drops a trailing partial code, e.g. 62 characters give 10 colors and
        // the last 2 characters are ignored; text shorter than six characters gives an empty
        // array.
        int[] colors = new int[encrypted.length() / 6];
        for (int i = 0; i < colors.length; i++) {
            // Each slice gets a "#" prefix, so any slice that is not valid hex makes
            // Color.parseColor throw IllegalArgumentException and the whole load fails.
            colors[i] = Color.parseColor("#" + encrypted.subSequence(i * 6, (i + 1) * 6));
        }
        return colors;
    }


}
