/*
 * Drives the app under Robolectric as a user would. sessao starts the launcher activity and prints
 * the shown view tree, then sends each command line through comando. comando idles the looper,
 * acts through executar, waits in esperar until the main looper and OkHttp are idle, and lets
 * acompanhar start, pop or hold activities. The activity stack lives in pilha. A request to
 * another app is kept in pendente until photo, gallery, scan or cancel answers it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Atendimento.DetailOSActivity;
import br.net.rallazo.api.rest.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a phone: boots the app's launcher under Robolectric, prints what the screen shows
 * (each shown view's id, text and state, dialogs on top) and takes typed commands, one a line, from
 * standard input or from the files given. "help" lists them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Telefone {

    private static final String AJUDA = String.join("\n",
            "tap TARGET            tap a view, which reaches the first clickable one from it outwards",
            "                      (TARGET: an id, id[n] for the n-th, or \"its text\")",
            "type TARGET TEXT      put TEXT into a field",
            "pick TARGET N|TEXT    choose a spinner item by position or text, or suggestion N of a field",
            "row TARGET N          tap row N of a list",
            "check TARGET          check a radio button or check box",
            "back                  the back key",
            "menu ID               an options-menu item",
            "photo                 answer the pending camera request with a photo it makes",
            "gallery FILE          answer the pending gallery request with a picture file",
            "scan CODE             answer the pending barcode request with a scanned code",
            "cancel                cancel the pending request",
            "gps LAT LON           give a GPS position",
            "wifi on|off           join or leave a Wi-Fi network (otherwise mobile data)",
            "sign TARGET           draw a signature stroke across a view",
            "shot FILE.png         save a screenshot",
            "wait                  give the app's own background work two seconds, then wait as after any command",
            "quit");

    /**
     * On a device the system keeps the back stack; here it is this deque of controllers, top
     * first, which acompanhar pushes, pops and restarts.
     */
    private final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();
    private ShadowActivity.IntentForResult pendente;
    private Activity pendenteDe;
    private int toasts;

    public static void main(String[] args) {
        System.setProperty("telefone.comandos", String.join(File.pathSeparator, args));
        Result resultado = new JUnitCore().run(Telefone.class);
        for (Failure falha : resultado.getFailures()) {
            System.out.println(falha.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void sessao() throws Exception {
        ligar();
        mostrar();
        for (String linha : comandos()) {
            linha = linha.trim();
            if (linha.isEmpty() || linha.startsWith("#")) {
                continue;
            }
            System.out.println("> " + linha);
            if (linha.equals("quit")) {
                break;
            }
            try {
                comando(linha);
            } catch (Exception | AssertionError erro) {
                System.out.println("! " + erro);
                esperar();
                acompanhar();
            }
            if (pilha.isEmpty()) {
                System.out.println("(the app closed)");
                break;
            }
            mostrar();
        }
    }

    /** Turns the phone on: the launcher starts and its first requests are answered. */
    public void ligar() throws Exception {
        prepararAparelho();
        pilha.push(Robolectric.buildActivity(DetailOSActivity.class).setup());
        esperar();
    }

    /** One command, as the user gives it, after the time the user takes to read the screen. */
    public void comando(String linha) throws Exception {
        // Moves the main looper's clock three seconds ahead before each command, as a user's pause
        // to read would, so delayed posts come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (dialogoAberto() == null && !topo().hasWindowFocus()) {
            // The screen on top has the window focus, as on a device, unless a dialog is over it.
            pilha.peek().windowFocusChanged(true);
        }
        executar(linha);
        esperar();
        acompanhar();
    }

    /** The activity on the screen. */
    public Activity tela() {
        return topo();
    }

    /** The commands of the files given, or of standard input, read a line at a time. */
    private static Iterable<String> comandos() throws Exception {
        String arquivos = System.getProperty("telefone.comandos", "");
        if (arquivos.isEmpty()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            return () -> in.lines().iterator();
        }
        List<String> linhas = new ArrayList<>();
        for (String arquivo : arquivos.split(File.pathSeparator)) {
            linhas.addAll(Files.readAllLines(Paths.get(arquivo)));
        }
        return linhas;
    }

    private Activity topo() {
        return pilha.peek().get();
    }

    private void executar(String linha) throws Exception {
        String[] p = linha.split("\\s+", 3);
        switch (p[0]) {
            case "help":
                System.out.println(AJUDA);
                break;
            case "tap":
                View tocado = alvo(resto(linha));
                while (!tocado.isClickable() && tocado.getParent() instanceof View) {
                    tocado = (View) tocado.getParent();
                }
                if (!tocado.isEnabled()) {
                    // A disabled view takes the touch and does nothing with it.
                    System.out.println("! " + resto(linha) + " is disabled");
                    break;
                }
                tocado.performClick();
                break;
            case "type":
                TextView campo = (TextView) alvo(p[1]);
                // Typing goes to the focused field; a suggestion field filters its list as it changes.
                campo.requestFocus();
                // The whole text is set in one step rather than key by key as a keyboard sends it.
                campo.setText(p.length > 2 ? p[2] : "");
                break;
            case "pick":
                View escolhido = alvo(p[1]);
                if (escolhido instanceof AutoCompleteTextView) {
                    sugerir((AutoCompleteTextView) escolhido, Integer.parseInt(p[2]));
                } else {
                    escolher((Spinner) escolhido, p[2]);
                }
                break;
            case "row":
                linha((View) alvo(p[1]), Integer.parseInt(p[2]));
                break;
            case "check":
                CompoundButton botao = (CompoundButton) alvo(resto(linha));
                if (!botao.isChecked()) {
                    botao.performClick();
                }
                break;
            case "back":
                Dialog dialogo = dialogoAberto();
                if (dialogo != null) {
                    dialogo.onBackPressed();
                } else {
                    topo().onBackPressed();
                }
                break;
            case "menu":
                int id = topo().getResources().getIdentifier(p[1], "id", topo().getPackageName());
                if (!shadowOf(topo()).clickMenuItem(id)) {
                    System.out.println("! no menu item " + p[1]);
                }
                break;
            case "photo":
                Uri saida = pedido(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = topo().getContentResolver().openOutputStream(saida)) {
                    // The camera's answer is the 640x480 picture drawn by foto, written as JPEG at
                    // quality 90 to the uri the app gave in EXTRA_OUTPUT.
                    foto().compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                responder(Activity.RESULT_OK, null);
                break;
            case "gallery":
                pedido(null);
                responder(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(resto(linha)).getAbsoluteFile())));
                break;
            case "scan":
                pedido(null);
                // The scanned code comes back as SCAN_RESULT, with the format always given as
                // CODE_128.
                responder(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", resto(linha)).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
                break;
            case "cancel":
                pedido(null);
                responder(Activity.RESULT_CANCELED, null);
                break;
            case "gps":
                posicao(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                break;
            case "wifi":
                wifi(p[1].equals("on"));
                break;
            case "sign":
                assinar(alvo(resto(linha)));
                break;
            case "shot":
                salvarTela(resto(linha));
                break;
            case "wait":
                // This is a wall-clock sleep, not looper time, so background threads can progress
                // before esperar runs.
                Thread.sleep(2000);
                break;
            default:
                System.out.println("! unknown command; help lists them");
        }
    }

    /**
     * A new phone: no file-provider paths of an app installed before (FileProvider keeps them in a
     * static cache, and each Robolectric app has its own data folder); the user has allowed the
     * app's permissions, and the phone has a camera app and is on mobile data.
     */
    private static void prepararAparelho() throws Exception {
        Field caminhos = FileProvider.class.getDeclaredField("sCache");
        caminhos.setAccessible(true);
        ((Map<?, ?>) caminhos.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        wifi(false);
    }

    private static String resto(String linha) {
        return linha.split("\\s+", 2)[1];
    }

    // ---------------------------------------------------------------- the screen

    private List<View> raizes() {
        List<View> raizes = new ArrayList<>();
        raizes.add(topo().getWindow().getDecorView());
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing()) {
                raizes.add(dialogo.getWindow().getDecorView());
            }
        }
        return raizes;
    }

    private Dialog dialogoAberto() {
        Dialog aberto = null;
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing()) {
                aberto = dialogo;
            }
        }
        return aberto;
    }

    private void mostrar() {
        System.out.println("== " + topo().getClass().getSimpleName());
        List<View> raizes = raizes();
        for (int i = 0; i < raizes.size(); i++) {
            if (i > 0) {
                System.out.println("== dialog");
            }
            mostrar(raizes.get(i), "  ", "");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (pendente != null) {
            System.out.println("== pending request: " + descrever(pendente.intent));
        }
    }

    private void mostrar(View view, String recuo, String linha) {
        if (!view.isShown()) {
            return;
        }
        String nome = nome(view);
        StringBuilder texto = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texto.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            texto.append(" hint \"").append(((EditText) view).getHint()).append('"');
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            texto.append(" selected \"").append(((Spinner) view).getSelectedItem()).append('"');
        }
        if (view instanceof Checkable) {
            texto.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        if (!view.isEnabled()) {
            texto.append(" (disabled)");
        }
        boolean mostra = nome != null || texto.length() > 0;
        if (mostra) {
            System.out.println(recuo + linha + view.getClass().getSimpleName() + (nome == null ? "" : " " + nome) + texto);
        }
        if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).isPopupShowing()) {
            ListAdapter sugestoes = ((AutoCompleteTextView) view).getAdapter();
            for (int i = 0; i < sugestoes.getCount(); i++) {
                System.out.println(recuo + "  [suggestion " + i + "] " + sugestoes.getItem(i));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View filho = grupo.getChildAt(i);
                String linhaFilho = "";
                if (grupo instanceof AdapterView) {
                    linhaFilho = "[row " + ((AdapterView<?>) grupo).getPositionForView(filho) + "] ";
                } else if (grupo instanceof RecyclerView) {
                    linhaFilho = "[row " + ((RecyclerView) grupo).getChildAdapterPosition(filho) + "] ";
                }
                mostrar(filho, mostra ? recuo + "  " : recuo, linhaFilho);
            }
        }
    }

    /** The id's name, for the app's ids and Android's own (a dialog's buttons). */
    private static String nome(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            String pacote = view.getResources().getResourcePackageName(view.getId());
            return pacote.equals("android") || pacote.equals(view.getContext().getPackageName())
                    ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException semNome) {
            return null;
        }
    }

    /** The view a target names: an id, id[n] for the n-th of them, or "a text". */
    private View alvo(String alvo) {
        List<View> achados = new ArrayList<>();
        int n = 0;
        String texto = null;
        String id = alvo;
        if (alvo.startsWith("\"")) {
            texto = alvo.replaceAll("^\"|\"$", "");
        } else if (alvo.matches(".*\\[\\d+]$")) {
            n = Integer.parseInt(alvo.replaceAll(".*\\[(\\d+)]$", "$1"));
            id = alvo.replaceAll("\\[\\d+]$", "");
        }
        List<View> raizes = raizes();
        for (int i = raizes.size() - 1; i >= 0; i--) {
            procurar(raizes.get(i), id, texto, achados);
        }
        if (achados.size() <= n) {
            throw new IllegalArgumentException("no shown view " + alvo);
        }
        return achados.get(n);
    }

    private static void procurar(View view, String id, String texto, List<View> achados) {
        if (!view.isShown()) {
            return;
        }
        if (texto != null ? view instanceof TextView && ((TextView) view).getText().toString().equals(texto)
                : id.equals(nome(view))) {
            achados.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                procurar(((ViewGroup) view).getChildAt(i), id, texto, achados);
            }
        }
    }

    private static void escolher(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        spinner.setSelection(Integer.parseInt(item));
    }

    /** Taps the suggestion at that position of the list a field shows under it. */
    private static void sugerir(AutoCompleteTextView campo, int posicao) {
        if (!campo.isPopupShowing()) {
            throw new IllegalStateException("no suggestions shown under " + nome(campo));
        }
        ListView lista = ((ListPopupWindow) ReflectionHelpers.getField(campo, "mPopup")).getListView();
        linha(lista, posicao);
    }

    private static void linha(View lista, int posicao) {
        if (lista instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) lista).findViewHolderForAdapterPosition(posicao);
            holder.itemView.performClick();
            return;
        }
        AdapterView<?> adapterView = (AdapterView<?>) lista;
        View filho = adapterView.getChildAt(posicao - adapterView.getFirstVisiblePosition());
        adapterView.performItemClick(filho, posicao, adapterView.getItemIdAtPosition(posicao));
    }

    private static void assinar(View view) {
        long agora = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        // The stroke is always the same zigzag. It goes down at 10% of the width and 60% of the
        // height, then makes eight moves 10 ms apart, alternating between 70% and 30% of the
        // height across to 90% of the width, and lifts at (90%, 50%). For a 200x100 view, the
        // first move lands at (40, 70).
        view.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.6f, 0));
        for (int i = 1; i <= 8; i++) {
            float x = w * (0.1f + 0.1f * i);
            float y = h * (i % 2 == 0 ? 0.3f : 0.7f);
            view.dispatchTouchEvent(MotionEvent.obtain(agora, agora + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 100, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
    }

    private void salvarTela(String arquivo) throws Exception {
        View decor = topo().getWindow().getDecorView();
        Bitmap tela = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tela);
        decor.draw(canvas);
        for (View raiz : raizes().subList(1, raizes().size())) {
            int[] posicao = new int[2];
            raiz.getLocationOnScreen(posicao);
            canvas.save();
            // Each dialog is drawn centred on the screenshot, not where a device's window manager
            // would place it.
            canvas.translate((tela.getWidth() - raiz.getWidth()) / 2f, (tela.getHeight() - raiz.getHeight()) / 2f);
            raiz.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            tela.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + new File(arquivo).getAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- requests, position, activities

    private Intent pedido(String acao) {
        if (pendente == null || (acao != null && !acao.equals(pendente.intent.getAction()))) {
            throw new IllegalStateException("no pending " + (acao == null ? "request" : acao) + " request");
        }
        return pendente.intent;
    }

    private void responder(int resultado, Intent dados) {
        ShadowActivity.IntentForResult pedido = pendente;
        pendente = null;
        shadowOf(pendenteDe).receiveResult(pedido.intent, resultado, dados);
    }

    private static Bitmap foto() {
        Bitmap foto = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(foto);
        canvas.drawColor(Color.rgb(70, 130, 180));
        Paint tinta = new Paint();
        tinta.setColor(Color.WHITE);
        tinta.setTextSize(48);
        canvas.drawText("foto " + System.currentTimeMillis(), 40, 260, tinta);
        return foto;
    }

    private static void posicao(double latitude, double longitude) {
        LocationManager gerenciador = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The same fix, with 5 m accuracy and the current time, goes to both the GPS and the
        // network provider, so listeners on either receive it.
        for (String provedor : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location local = new Location(provedor);
            local.setLatitude(latitude);
            local.setLongitude(longitude);
            local.setAccuracy(5);
            local.setTime(System.currentTimeMillis());
            local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gerenciador).simulateLocation(local);
        }
    }

    /** The active network becomes Wi-Fi, or mobile data again. */
    private static void wifi(boolean ligado) {
        ConnectivityManager conexoes = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int tipo = ligado ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo rede = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipo, 0, true, NetworkInfo.State.CONNECTED);
        // The name a device gives the network's type.
        ReflectionHelpers.setField(rede, "mTypeName", ligado ? "WIFI" : "MOBILE");
        shadowOf(conexoes).setActiveNetworkInfo(rede);
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        shadowOf(capacidades).addTransportType(ligado ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(conexoes).setNetworkCapabilities(conexoes.getActiveNetwork(), capacidades);
    }

    private static String descrever(Intent intent) {
        return intent.getAction() != null ? intent.getAction() : String.valueOf(intent.getComponent());
    }

    /** Starts the activities the app started, answers none of its other requests, and closes the finished ones. */
    @SuppressWarnings("unchecked")
    /** Whether the app's manifest declares that activity; one it does not (a library's scanner) answers as another app. */
    private boolean declarada(ComponentName componente) {
        try {
            topo().getPackageManager().getActivityInfo(componente, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void acompanhar() throws Exception {
        ShadowActivity.IntentForResult proximo;
        while ((proximo = shadowOf(topo()).getNextStartedActivityForResult()) != null) {
            ComponentName componente = proximo.intent.getComponent();
            // An intent with no component, for another package, or for an activity the manifest
            // lacks opens nothing. It stays pending until a command answers it, and a later one
            // replaces it.
            if (componente == null || !componente.getPackageName().equals(topo().getPackageName()) || !declarada(componente)) {
                pendente = proximo;
                pendenteDe = topo();
                continue;
            }
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(componente.getClassName());
            // With FLAG_ACTIVITY_CLEAR_TOP and the class already stacked, every screen above it is
            // destroyed and that instance is restarted instead of a new one being built.
            if ((proximo.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && naPilha(classe)) {
                while (topo().getClass() != classe) {
                    pilha.pop().pause().stop().destroy();
                }
                pilha.peek().restart().resume();
            } else {
                ActivityController<? extends Activity> anterior = pilha.peek();
                anterior.pause();
                pilha.push(Robolectric.buildActivity(classe, proximo.intent).setup());
                anterior.stop();
            }
            esperar();
        }
        // An up navigation recorded by SubidaDoAparelho destroys the top screen and every screen
        // above the parent. When the parent is not stacked, a new one is started.
        if (SubidaDoAparelho.pedido != null) {
            Class<?> pai = Class.forName(SubidaDoAparelho.pedido.getComponent().getClassName());
            SubidaDoAparelho.pedido = null;
            pilha.pop().pause().stop().destroy();
            while (!pilha.isEmpty() && topo().getClass() != pai) {
                pilha.pop().pause().stop().destroy();
            }
            if (pilha.isEmpty()) {
                pilha.push(Robolectric.buildActivity((Class<? extends Activity>) pai).setup());
            } else {
                pilha.peek().restart().resume();
            }
            esperar();
        }
        while (!pilha.isEmpty() && topo().isFinishing()) {
            pilha.pop().pause().stop().destroy();
            if (!pilha.isEmpty()) {
                pilha.peek().restart().resume();
                esperar();
            }
        }
    }

    private boolean naPilha(Class<?> classe) {
        for (ActivityController<? extends Activity> controller : pilha) {
            if (controller.get().getClass() == classe) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until it and the app's network calls are idle. */
    private static void esperar() throws Exception {
        Dispatcher rede = rede();
        int ocioso = 0;
        // The loop runs at most 3000 turns of 20 ms looper time and 10 ms real sleep. It returns
        // after three consecutive turns with an idle looper and no OkHttp call running or queued.
        // The dispatcher is looked up again each turn until ApiClient has built its Retrofit.
        for (int i = 0; i < 3000; i++) {
            // A frame's time each turn, so that layout (a spinner's selection) and what it starts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean ociosa = rede == null || rede.runningCallsCount() + rede.queuedCallsCount() == 0;
            ocioso = ociosa && shadowOf(Looper.getMainLooper()).isIdle() ? ocioso + 1 : 0;
            if (ocioso == 3) {
                return;
            }
            Thread.sleep(10);
            if (rede == null) {
                rede = rede();
            }
        }
        System.out.println("! still busy after 30 s");
    }

    private static Dispatcher rede() throws Exception {
        Field campo = ApiClient.class.getDeclaredField("retrofit");
        campo.setAccessible(true);
        Retrofit retrofit = (Retrofit) campo.get(null);
        return retrofit == null ? null : ((OkHttpClient) retrofit.callFactory()).dispatcher();
    }
}
