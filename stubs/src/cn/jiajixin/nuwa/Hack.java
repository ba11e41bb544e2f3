/* Stand-in for the Nuwa hot patch loader's marker class, which no registry serves: activities name it so that a patch may replace them. */
package cn.jiajixin.nuwa;

public class Hack {
}
