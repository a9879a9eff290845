package ir.gardavex.coronavaccine.Models;

/**
 * A picture commercial: a commercial of type "pic".
 */
public class ComPicModel extends CommercialsModel {
}
