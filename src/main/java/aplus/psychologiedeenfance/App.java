package aplus.psychologiedeenfance;

/**
 * One entry of a list of links: a number (an app number, or a link type), a title and a link.
 */
public class App {
    private String num;
    private String titre;
    private String lien;

    public App(String num, String titre, String lien) {
        this.num = num;
        this.titre = titre;
        this.lien = lien;
    }

    public String getNum() {
        return num;
    }
    public String getTitre() {
        return titre;
    }
    public String getLien() {
        return lien;
    }
}
