// Stand-in for the external maxent.jar that com.ZalviVik.MonteCarlo.STMonteCarloMaxent runs as
// "java -jar <MaxentFolder>/maxent.jar key=value ... autorun". NOT the real Maxent: a small
// L1-regularised maximum-entropy (Gibbs) fit over ESRI ASCII grids, written for testing. Prints
// nothing on success; errors go to stderr, exit 1.
import java.io.*;
import java.nio.file.*;
import java.util.*;

public class MaxentStub {
  /**
   * Any key outside this list stops the run with an error, while real Maxent accepts many more
   * settings. Here responsecurves and visible are accepted but never read, so no response curves
   * are drawn and no window is shown, unlike real Maxent.
   */
  static final List<String> KEYS = List.of(("environmentallayers samplesfile outputdirectory responsecurves redoifexists "
      + "betamultiplier removeduplicates maximumbackground togglelayertype jackknife linear quadratic product threshold "
      + "hinge biasfile visible autorun").split(" ")), HDR = List.of("ncols nrows xllcorner yllcorner xllcenter yllcenter cellsize nodata_value".split(" "));
  static final double[] REG = {1, 1, 1, 1, 0.5, 0.5, 0.25}; // regularisation scale per F.type
  static final int KNOTS = 10; // hinge/threshold knots per layer = KNOTS - 1

  static class Grid { int nc, nr; double xll, yll, cs, nd = -9999; double[] v; }

  static class F { // type 0 linear, 1 quadratic, 2 product, 3 threshold, 4 'hinge, 5 `hinge, 6 category
    int type, a, b; double t, min, max; String name; float[] v;
    F(int ty, int a, int b, double t, double lo, double hi, String n) { type = ty; this.a = a; this.b = b; this.t = t; min = lo; max = hi; name = n; }
    double raw(double[] x) { return type == 1 ? x[a] * x[a] : type == 2 ? x[a] * x[b] : x[a]; }
    double val(double[] x) { // scaled to [0,1], clamped to the background range
      double r = raw(x);
      if (type == 3) return r > t ? 1 : 0;
      if (type == 6) return r == t ? 1 : 0;
      return Math.max(0, Math.min(1, type == 5 ? (max - r) / (max - min) : (r - min) / (max - min)));
    }
  }

  static Map<String, String> o = new HashMap<>();
  static List<String> warn = new ArrayList<>();
  static Grid g, bias;
  static Grid[] L;
  static String[] names;
  static boolean[] cat;
  static int V; // number of layers
  static double beta;

  public static void main(String[] args) {
    try { run(args); } catch (Exception e) { System.err.println("maxent stub: " + e); System.exit(1); }
  }

  static boolean flag(String k, boolean def) { return Boolean.parseBoolean(o.getOrDefault(k, "" + def)); }

  static String tr(String a, Object b) { return "<tr><td>" + a + "</td><td>" + b + "</td></tr>\n"; }

  static Grid readAsc(File f) throws IOException {
    Grid a = new Grid(); int k = 0; double xc = 0, yc = 0;
    try (BufferedReader r = new BufferedReader(new FileReader(f))) {
      for (String line; (line = r.readLine()) != null; ) {
        String[] t = line.trim().split("\\s+");
        String key = t[0].toLowerCase();
        if (a.v == null && HDR.contains(key)) {
          double x = Double.parseDouble(t[1]);
          switch (key) {
            case "ncols" -> a.nc = (int) x; case "nrows" -> a.nr = (int) x; case "cellsize" -> a.cs = x;
            case "nodata_value" -> a.nd = x; case "xllcorner" -> a.xll = x; case "yllcorner" -> a.yll = x;
            case "xllcenter" -> { a.xll = x; xc = 0.5; } default -> { a.yll = x; yc = 0.5; }
          }
        } else for (String s : t) {
          if (s.isEmpty()) continue;
          if (a.v == null) a.v = new double[a.nc * a.nr];
          double x = Double.parseDouble(s);
          if (k < a.v.length) a.v[k] = (x == a.nd || !Double.isFinite(x)) ? Double.NaN : x;
          k++;
        }
      }
    }
    if (a.v == null || k != a.v.length) throw new IOException(f + ": wrong number of values");
    a.xll -= xc * a.cs; a.yll -= yc * a.cs;
    if (g != null && (a.nc != g.nc || a.nr != g.nr || Math.abs(a.xll - g.xll) + Math.abs(a.yll - g.yll) + Math.abs(a.cs - g.cs) > 1e-6 * g.cs))
      throw new IOException(f + ": geometry differs from the first layer");
    return a;
  }

  static void run(String[] args) throws Exception {
    List<String> toggles = new ArrayList<>();
    for (String s : args) {
      int i = s.indexOf('=');
      String k = (i < 0 ? s : s.substring(0, i)).toLowerCase(), v = i < 0 ? "true" : s.substring(i + 1);
      if (!KEYS.contains(k)) throw new IllegalArgumentException("unsupported argument: " + s);
      if (k.equals("togglelayertype")) toggles.add(v); else o.put(k, v);
    }
    if (!o.keySet().containsAll(KEYS.subList(0, 3))) throw new IllegalArgumentException("need " + KEYS.subList(0, 3));
    beta = Math.max(0, Double.parseDouble(o.getOrDefault("betamultiplier", "1")));
    File[] fl = new File(o.get("environmentallayers")).listFiles((d, n) -> n.toLowerCase().endsWith(".asc"));
    if (fl == null || fl.length == 0) throw new IOException("no .asc layers");
    Arrays.sort(fl);
    V = fl.length; L = new Grid[V]; names = new String[V]; cat = new boolean[V];
    for (int i = 0; i < V; i++) {
      names[i] = fl[i].getName().substring(0, fl[i].getName().length() - 4);
      L[i] = readAsc(fl[i]);
      if (i == 0) g = L[0];
      cat[i] = toggles.contains(names[i]);
    }
    for (String t : toggles) if (!Arrays.asList(names).contains(t)) warn.add("togglelayertype=" + t + " matches no layer");
    if (o.containsKey("biasfile")) bias = readAsc(new File(o.get("biasfile")));
    int C = g.nc * g.nr;
    boolean[] ok = new boolean[C];
    for (int c = 0; c < C; c++) { ok[c] = true; for (Grid l : L) ok[c] &= !Double.isNaN(l.v[c]); }

    Map<String, List<Integer>> sp = new LinkedHashMap<>();
    boolean dedupe = flag("removeduplicates", true);
    for (String ln : Files.readAllLines(Path.of(o.get("samplesfile")))) {
      String[] f = ln.split(",");
      double x, y;
      try { x = Double.parseDouble(f[1].trim()); y = Double.parseDouble(f[2].trim()); } catch (RuntimeException e) { continue; }
      int col = (int) Math.floor((x - g.xll) / g.cs), row = g.nr - 1 - (int) Math.floor((y - g.yll) / g.cs), c = row * g.nc + col;
      List<Integer> s = sp.computeIfAbsent(f[0].trim(), n -> new ArrayList<>());
      if (col >= 0 && row >= 0 && col < g.nc && row < g.nr && ok[c] && !(dedupe && s.contains(c))) s.add(c);
    }
    if (sp.isEmpty()) throw new IOException("no samples in " + o.get("samplesfile"));
    List<Integer> cand = new ArrayList<>();
    for (int c = 0; c < C; c++) if (ok[c] && (bias == null || bias.v[c] > 0)) cand.add(c);
    Collections.shuffle(cand, new Random(0));
    int maxBg = Integer.parseInt(o.getOrDefault("maximumbackground", "10000"));
    if (cand.size() > maxBg) cand = cand.subList(0, maxBg);
    for (var e : sp.entrySet()) model(e.getKey(), e.getValue(), cand, ok);
  }

  static void model(String sp, List<Integer> samp, List<Integer> cand, boolean[] ok) throws IOException {
    File dir = new File(o.get("outputdirectory")), asc = new File(dir, sp + ".asc");
    dir.mkdirs();
    if (asc.exists() && !flag("redoifexists", false)) throw new IOException(asc + " exists (pass redoifexists)");
    if (samp.isEmpty()) throw new IOException("no usable samples for " + sp);
    // Background = the sampled cells plus every sample cell.
    LinkedHashSet<Integer> set = new LinkedHashSet<>(cand); set.addAll(samp);
    List<Integer> bgl = new ArrayList<>(set);
    int N = bgl.size(), m = samp.size();
    int[] s = samp.stream().mapToInt(bgl::indexOf).toArray();
    double[][] X = new double[N][V];
    double[] w = new double[N], lo = new double[V], hi = new double[V];
    Arrays.fill(lo, Double.MAX_VALUE); Arrays.fill(hi, -Double.MAX_VALUE);
    for (int k = 0; k < N; k++) {
      int c = bgl.get(k);
      for (int v = 0; v < V; v++) { X[k][v] = L[v].v[c]; lo[v] = Math.min(lo[v], X[k][v]); hi[v] = Math.max(hi[v], X[k][v]); }
      w[k] = bias == null ? 1 : bias.v[c] > 0 ? bias.v[c] : 0; // bias weights training only
    }
    boolean lin = flag("linear", true), quad = flag("quadratic", true) && m >= 10, hin = flag("hinge", true) && m >= 15,
        prod = flag("product", true) && m >= 80, thr = flag("threshold", true) && m >= 80;
    List<F> fs = new ArrayList<>();
    for (int v = 0; v < V; v++) {
      TreeSet<Double> levels = new TreeSet<>();
      if (cat[v]) for (double[] x : X) levels.add(x[v]);
      if (levels.size() > 100) { warn.add(names[v] + ": over 100 levels, used as continuous"); cat[v] = false; }
      if (cat[v]) { for (double c : levels) fs.add(new F(6, v, -1, c, 0, 1, "(" + names[v] + "=" + c + ")")); continue; }
      if (hi[v] <= lo[v]) continue;
      if (lin) fs.add(new F(0, v, -1, 0, 0, 0, names[v]));
      if (quad) fs.add(new F(1, v, -1, 0, 0, 0, names[v] + "^2"));
      for (int u = 0; prod && u < v; u++) if (!cat[u]) fs.add(new F(2, u, v, 0, 0, 0, names[u] + "*" + names[v]));
      for (int k = 1; k < KNOTS; k++) {
        double t = lo[v] + (hi[v] - lo[v]) * k / KNOTS;
        if (hin) { fs.add(new F(4, v, -1, 0, t, hi[v], "'" + names[v])); fs.add(new F(5, v, -1, 0, lo[v], t, "`" + names[v])); }
        if (thr) fs.add(new F(3, v, -1, t, 0, 1, "(" + t + "<" + names[v] + ")"));
      }
    }
    for (Iterator<F> it = fs.iterator(); it.hasNext(); ) {
      F f = it.next();
      if (f.type <= 2) {
        f.min = Double.MAX_VALUE; f.max = -Double.MAX_VALUE;
        for (double[] x : X) { f.min = Math.min(f.min, f.raw(x)); f.max = Math.max(f.max, f.raw(x)); }
        if (f.max <= f.min) { it.remove(); continue; }
      }
      f.v = new float[N];
      for (int k = 0; k < N; k++) f.v[k] = (float) f.val(X[k]);
    }
    double[] eta = new double[N], lam = fit(fs, w, s, eta);
    double lpn = Arrays.stream(eta).max().getAsDouble(), dn = Arrays.stream(eta).map(e -> Math.exp(e - lpn)).sum(), H = 0;
    for (double e : eta) { double p = Math.exp(e - lpn) / dn; if (p > 0) H -= p * Math.log(p); }
    double off = H - lpn - Math.log(dn); // logistic output = 1/(1+exp(-(eta+off)))

    // The grid is always written in logistic form, as outputformat is not among the accepted keys.
    // Real Maxent lets outputformat choose among several forms.
    StringBuilder sb = new StringBuilder(String.format("ncols %d\nnrows %d\nxllcorner %s\nyllcorner %s\ncellsize %s\nNODATA_value %s\n",
        g.nc, g.nr, g.xll, g.yll, g.cs, g.nd));
    double[] x = new double[V];
    for (int r = 0, c = 0; r < g.nr; r++, sb.append('\n'))
      for (int col = 0; col < g.nc; col++, c++) {
        if (col > 0) sb.append(' ');
        for (int v = 0; v < V; v++) x[v] = L[v].v[c];
        sb.append(ok[c] ? "" + (float) logistic(fs, lam, x, off) : "" + g.nd);
      }
    Files.writeString(asc.toPath(), sb);

    sb.setLength(0);
    for (int j = 0; j < fs.size(); j++) {
      F f = fs.get(j);
      if (lam[j] != 0 || f.type == 0) sb.append(f.name + ", " + lam[j] + ", " + f.min + ", " + f.max + "\n");
    }
    sb.append("linearPredictorNormalizer, " + lpn + "\ndensityNormalizer, " + dn + "\nnumBackgroundPoints, " + N + "\nentropy, " + H + "\n");
    Files.writeString(new File(dir, sp + ".lambdas").toPath(), sb);

    String feats = (lin ? "linear " : "") + (quad ? "quadratic " : "") + (prod ? "product " : "") + (thr ? "threshold " : "")
        + (hin ? "hinge " : "") + (fs.stream().anyMatch(f -> f.type == 6) ? "categorical" : "");
    sb.setLength(0);
    sb.append("<html><body>\n<h1>" + sp + ": Maxent stand-in (stubs/maxent), logistic output</h1>\n<table border=1>\n")
      .append(tr("Samples / background points", m + " / " + N)).append(tr("Feature classes", feats)).append(tr("Beta multiplier", beta))
      .append(tr("Features / non-zero", fs.size() + " / " + Arrays.stream(lam).filter(l -> l != 0).count()))
      .append(tr("Training gain", gain(eta, s)));
    for (int v = 0; flag("jackknife", false) && v < V; v++) { // refit with only / without each layer's features
      final int vv = v;
      double[] e1 = new double[N], e2 = new double[N];
      fit(fs.stream().filter(f -> f.a == vv || f.b == vv).toList(), w, s, e1);
      fit(fs.stream().filter(f -> f.a != vv && f.b != vv).toList(), w, s, e2);
      sb.append(tr("Jackknife gain with only / without " + names[v], gain(e1, s) + " / " + gain(e2, s)));
    }
    sb.append("</table>\n");
    for (String wn : warn) sb.append("<p>Warning: " + wn + "</p>\n");
    Files.writeString(new File(dir, sp + ".html").toPath(), sb.append("</body></html>\n"));
  }

  static double logistic(List<F> fs, double[] lam, double[] x, double off) {
    double e = off;
    for (int j = 0; j < lam.length; j++) if (lam[j] != 0) e += lam[j] * fs.get(j).val(x);
    return 1 / (1 + Math.exp(-e));
  }

  /** Mean log(N * probability) at the samples: log-likelihood gain over uniform, without the bias. */
  static double gain(double[] eta, int[] s) {
    double[] q = new double[eta.length];
    double g = -norm(eta, null, q) + Math.log(eta.length);
    for (int i : s) g += eta[i] / s.length;
    return g;
  }

  /** Fills q = w*exp(eta)/Z (w null = 1) and returns log Z. */
  static double norm(double[] eta, double[] w, double[] q) {
    double mx = Arrays.stream(eta).max().getAsDouble(), z = 0;
    for (int k = 0; k < eta.length; k++) z += q[k] = (w == null ? 1 : w[k]) * Math.exp(eta[k] - mx);
    for (int k = 0; k < eta.length; k++) q[k] /= z;
    return mx + Math.log(z);
  }

  /**
   * Coordinate ascent on (1/m) sum_s eta(s) - log sum_k w_k exp(eta_k) - sum_j beta_j |lambda_j|; each
   * step maximises a lower bound that holds because every feature lies in [0,1]. Fills eta.
   */
  static double[] fit(List<F> fs, double[] w, int[] s, double[] eta) {
    int J = fs.size(), N = w.length, m = s.length;
    double[] lam = new double[J], emp = new double[J], bet = new double[J], q = new double[N];
    for (int j = 0; j < J; j++) {
      float[] v = fs.get(j).v; double a = 0, b = 0;
      for (int i : s) { a += v[i]; b += v[i] * v[i]; }
      a /= m;
      emp[j] = Math.max(1e-6, Math.min(1 - 1e-6, a));
      bet[j] = beta * REG[fs.get(j).type] * Math.max(Math.sqrt(Math.max(0, b / m - a * a)), 1 / Math.sqrt(m)) / Math.sqrt(m);
    }
    Arrays.fill(eta, 0);
    double logZ = norm(eta, w, q), prev = Double.NEGATIVE_INFINITY;
    for (int it = 0; it < 500; it++) {
      for (int j = 0; j < J; j++) {
        float[] v = fs.get(j).v;
        double mu = 0;
        for (int k = 0; k < N; k++) mu += q[k] * v[k];
        double d = step(lam[j], emp[j], Math.max(1e-12, Math.min(1 - 1e-12, mu)), bet[j]);
        if (d == 0) continue;
        lam[j] += d;
        for (int k = 0; k < N; k++) eta[k] += d * v[k];
        logZ = norm(eta, w, q);
      }
      double obj = -logZ;
      for (int i : s) obj += eta[i] / m;
      for (int j = 0; j < J; j++) obj -= bet[j] * Math.abs(lam[j]);
      if (obj - prev < 1e-6) break;
      prev = obj;
    }
    return lam;
  }

  /** Best change d of one weight under the bound log E[exp(d f)] <= log(1 + mu (e^d - 1)). */
  static double step(double lam, double e, double mu, double b) {
    double best = 0, bestGain = 0;
    double[] cand = {-lam, Math.log((e - b) * (1 - mu) / (mu * (1 - e + b))), Math.log((e + b) * (1 - mu) / (mu * (1 - e - b)))};
    for (double d : cand) {
      double gn = d * e - Math.log(1 + mu * (Math.exp(d) - 1)) - b * (Math.abs(lam + d) - Math.abs(lam));
      if (Double.isFinite(d) && gn > bestGain + 1e-12) { bestGain = gn; best = d; }
    }
    return best;
  }
}
