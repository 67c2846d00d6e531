/*
 * Holds one assignment record: which questions file it reads, its descriptive texts, how far the
 * student got and the two scores. The twelve-argument constructor fills every field but id, so a
 * record built that way keeps id 0 until setId is called. toString prints only the id, file, title
 * and description, each on its own line.
 */
package aplus.psychologiedeenfance;

/**
 * Holds one assignment (quiz): its questions file, its texts, its progress and its scores.
 */
public class Devoir {
    /**
     * Not set by the full constructor; the database gives it, through setId.
     */
    private int id;
    private String file;
    private String titre;
    private String description;
    private String discipline;
    private String niveau;
    private String specialite;
    private String duree;
    private int nbrQuestion;
    private int lastQuestion;
    private float scoreTotal;
    private float scoreEleve;
    private int etat;

    /**
     * The empty constructor leaves every String field null and every number 0, so callers fill the
     * record through the setters.
     */
    public Devoir() {
    }

    /**
     * Arguments map one to one onto the fields in declaration order after id; swapping two Strings
     * or two ints here compiles silently, so keep the order when adding a field.
     */
    public Devoir(String file, String titre, String description, String discipline, String niveau, String specialite, String duree, int nbrQuestion, int lastQuestion, float scoreTotal, float scoreEleve, int etat) {
        this.file = file;
        this.titre = titre;
        this.description = description;
        this.discipline = discipline;
        this.niveau = niveau;
        this.specialite = specialite;
        this.duree = duree;
        this.nbrQuestion = nbrQuestion;
        this.lastQuestion = lastQuestion;
        this.scoreTotal = scoreTotal;
        this.scoreEleve = scoreEleve;
        this.etat = etat;
    }

    public int getId() {
        return id;
    }
    /**
     * The only way id changes after construction; the full constructor never touches it.
     */
    public void setId(int id) {
        this.id = id;
    }
    public String getFile() {
        return file;
    }
    public void setFile(String file) {
        this.file = file;
    }
    public String getTitre() {
        return titre;
    }
    public void setTitre(String titre) {
        this.titre = titre;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDiscipline() {
        return discipline;
    }
    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }
    public String getNiveau() {
        return niveau;
    }
    public void setNiveau(String niveau) {
        this.niveau = niveau;
    }
    public String getSpecialite() {
        return specialite;
    }
    public void setSpecialite(String specialite) {
        this.specialite = specialite;
    }
    public String getDuree() {
        return duree;
    }
    public void setDuree(String duree) {
        this.duree = duree;
    }
    public int getNbrQuestion() {
        return nbrQuestion;
    }
    public void setNbrQuestion(int nbrQuestion) {
        this.nbrQuestion = nbrQuestion;
    }
    /**
     * lastQuestion and nbrQuestion are plain ints with no range check here, so nothing stops
     * lastQuestion from exceeding nbrQuestion.
     */
    public int getLastQuestion() {
        return lastQuestion;
    }
    public void setLastQuestion(int lastQuestion) {
        this.lastQuestion = lastQuestion;
    }
    public float getScoreTotal() {
        return scoreTotal;
    }
    public void setScoreTotal(float scoreTotal) {
        this.scoreTotal = scoreTotal;
    }
    /**
     * scoreEleve and scoreTotal are independent floats; no method relates them or computes a
     * ratio.
     */
    public float getScoreEleve() {
        return scoreEleve;
    }
    public void setScoreEleve(float scoreEleve) {
        this.scoreEleve = scoreEleve;
    }
    public int getEtat() {
        return etat;
    }
    public void setEtat(int etat) {
        this.etat = etat;
    }

    /**
     * Shows four of the thirteen fields; a record from the empty constructor prints "ID : 0" and
     * "null" for the file, title and description.
     */
    @Override
    public String toString() {
        return ("ID : " + this.id + "\nFichier : " + this.file + "\nTitre : " + this.titre + "\nDescription : " + this.description);
    }
}
